/*
 * Shows a grid of student photos for one class and lets the user pick, take, crop or clear each
 * photo, export the grid to PDF and start a name quiz. onCreate builds a fixed pool of views and
 * reads the class names; onStart loads the Dropbox credential, then arrangeRows places the pool
 * into rows and loadStudentData fills in names and thumbnails from the student list kept in shared
 * preferences. Each photo is stored as a JPEG whose path is built from the student's cleaned
 * names. Picker, camera and crop results are written to that path, then refreshThumbnail redraws
 * the chosen cell and PhotoUploadTask copies the file to Dropbox. The selectedIndex field carries
 * the tapped student from the photo menu through to the later activity result.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Closeables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class StudentPhotos extends AppCompatActivity {

    public int MODE_PRIVATE = Context.MODE_PRIVATE;
    /**
     * Opened on the "UserDB" file in onCreate; holds the per-class student lists, the class names,
     * the visible class count and the serialized Dropbox credential.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Raw credential JSON read in onStart; a non-null value is the only check the result handlers
     * make before starting an upload.
     */
    public String dropboxCredentialJson;
    public DbxCredential dropboxCredential;
    public DbxClientV2 dropboxClient;

    /**
     * studentCount is set only by arrangeRows, and columnCount and photoWidth only by onCreate;
     * photoHeight always equals photoWidth, so every thumbnail and placeholder is square.
     */
    public int currentPeriod, currentYear, currentMarkingPeriod, selectedIndex, visibleClasses, screenWidth, screenHeight, spacing, photoWidth, photoHeight, studentCount, columnCount, screenWidthDp;
    public float screenScale;
    public Toolbar toolbar;
    public TextView classSelectorView;

    /**
     * Sets the length of every per-student array below, so a class list longer than 200 students
     * would index past their ends in arrangeRows and loadStudentData.
     */
    public int maxStudents = 200;
    public int maxClasses = 20;
    /**
     * minVisibleClasses is the fallback for the "visibleClasses" preference, which sets how many
     * entries of classNames onCreate fills and showClassList offers.
     */
    public final int minVisibleClasses = 10, maxVisibleClasses = 11;
    public ImageView[] photoViews = new ImageView[maxStudents];
    public String className, safeClassName;
    public String[] firstNames = new String[maxStudents], lastNames = new String[maxStudents], middleNames = new String[maxStudents];
    public TextView[] nameLabels = new TextView[maxStudents], detailLabels = new TextView[maxStudents];
    public LinearLayout[] cellLayouts = new LinearLayout[maxStudents];
    /**
     * Each cell's tag is photoTagBase plus its index, so the click listener gets the index back by
     * subtracting 100; the two request codes let onActivityResult tell a gallery pick (101) from a
     * crop (103).
     */
    public final int photoTagBase = 100, requestPickImage = 101, requestCropImage = 103;
    public String deviceType;
    public String[] classNames = new String[maxClasses];
    public LinearLayout[] rowLayouts = new LinearLayout[maxStudents], captionLayouts = new LinearLayout[maxStudents];
    public LinearLayout rootLayout, photoRowsContainer;
    public boolean hasSecondaryNames, premiumUnlocked = false, isTrialMode = false, googleDocsChecked, googleDocsInstalled;
    public int baseTextSize;
    public ScrollView scrollView;

    /**
     * Attached to each cell layout rather than the image, so a tap anywhere on the photo or its
     * caption picks that student; the popup is anchored on the photo view.
     */
    public View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Setting selectedIndex here is what later picker, camera and crop results rely on to
            // know which student's file to write and which cell to redraw.
            selectedIndex = (Integer) v.getTag() - photoTagBase;
            showPhotoMenu(photoViews[selectedIndex], selectedIndex);
        }
    };

    /**
     * Uploads the selected student's photo to /Photos/ in Dropbox under the local file name,
     * replacing any earlier upload. The student is taken from selectedIndex when the task is
     * created, and the params are never read.
     */
    public class PhotoUploadTask extends AsyncTask<String, Void, String> {
        /**
         * Set on each run to the student's local JPEG so the retry after a token refresh reads the
         * same file.
         */
        public File photoFile;
        private final int studentIndex = selectedIndex;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            return uploadPhoto(params);
        }

        @Override
        public void onPostExecute(String result) {

            onUploadResult(result);
        }

        public String uploadPhoto(String... params) {

            // Each of \ / ? : " * > < | becomes "-", the same rule every method uses, so the local
            // name and the Dropbox name match the file the other methods wrote.
            String first = firstNames[studentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String last = lastNames[studentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String middle = middleNames[studentIndex].replaceAll("[\\\\/?:\"*><|]","-");


            String folderPath = getExternalFilesDir(null)+"/Photos/";

            photoFile = new File(folderPath ,first+"_"+last+"_"+middle+".jpg");

            // try-with-resources closes the stream whether the upload succeeds or throws.
            try (InputStream inputStream = new FileInputStream(photoFile)) {
                dropboxClient.files().uploadBuilder("/Photos/"  + first + "_" + last + "_" + middle + ".jpg")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
                // Any failure of the first attempt is treated as a possibly expired token: the
                // credential is refreshed, saved back to preferences so onStart reads the new
                // token next time, the client is rebuilt with it, and the upload is tried once
                // more.
                try {
                    DbxRequestConfig config = CloudHosts.dropboxConfig("TeacherAide3");
                    dropboxCredential.refresh(config);
                    prefsEditor.putString("dropboxCredential", dropboxCredential.toString());
                    // commit writes synchronously, which is acceptable here because this runs on
                    // the background thread.
                    prefsEditor.commit();
                    dropboxClient = new DbxClientV2(config, dropboxCredential);
                    try (InputStream inputStream = new FileInputStream(photoFile)) {
                        dropboxClient.files().uploadBuilder("/Photos/" + first + "_" + last + "_" + middle + ".jpg")
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(inputStream);
                    } catch (DbxException | IOException ex) {
                        ex.printStackTrace();
                    }
                } catch (DbxException ex) {
                    ex.printStackTrace();
                }
            }
            // The upload outcome is not reported; the result is always null.
            return null;
        }

        public void onUploadResult(String result) {
        }
    }


        /**
         * Decodes the chosen image at a reduced size in two passes: the first reads only the
         * dimensions, the second decodes with a power-of-two sample size, so a large camera
         * picture does not have to be loaded at full resolution.
         */
        private Bitmap decodeSampledBitmap(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
        try {
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // returns no bitmap, which is why the stream is opened a second time below.
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            Closeables.closeQuietly(boundsStream);
        }

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // The sample size doubles while both halved sides stay at or above 300. For a 4000x3000
        // image the halves are 2000x1500, 1000x750 and 500x375, all kept, giving 8; the next
        // halving gives 250, which ends the loop, so the decode comes out about 500x375.
        while (true) {
            if ((width /= 2) < 300 || (height /= 2) < 300) {
                break;
            }

            inSampleSize *= 2;
        }

        BitmapFactory.Options resample = new BitmapFactory.Options();
        resample.inSampleSize = inSampleSize;

        InputStream imageStream = getContentResolver().openInputStream(selectedImage);
        try {
            return BitmapFactory.decodeStream(imageStream, null, resample);
        } finally {
            Closeables.closeQuietly(imageStream);
        }
    }

    /**
     * Returns a new bitmap turned clockwise by angle degrees with filtering on; for 90 or 270 the
     * width and height swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    /**
     * Sets googleDocsInstalled by asking the package manager for that package's application info,
     * which throws NameNotFoundException when it is not installed.
     */
    public void googleDocsInstalled() {
        googleDocsChecked = false;
        googleDocsInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            googleDocsInstalled = true;
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e) {}
    }

    /**
     * Hands the student's saved photo to an external crop activity. Because the output extra is
     * the same URI as the input, the cropped square replaces the file in place, and
     * onActivityResult only has to redraw and upload it on request code 103.
     */
    public void startCrop(int id) {

        String first = firstNames[id].replaceAll("[\\\\/?:\"*><|]", "-");
        String last = lastNames[id].replaceAll("[\\\\/?:\"*><|]", "-");
        String middle = middleNames[id].replaceAll("[\\\\/?:\"*><|]","-");
        String file =first+"_"+last+"_"+middle+".jpg";
        String folderPath = getExternalFilesDir(null) +"/Photos/";
        File photo = new File(folderPath, file);

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // The file has to be shared through the app's FileProvider (authority = package name +
        // ".provider") because another app must open it; the read and write grant flags let that
        // app read the source and write the result.
        Uri uri = FileProvider.getUriForFile(StudentPhotos.this, getApplicationContext().getPackageName() + ".provider", photo);
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.putExtra("output", uri);
        cropIntent.putExtra("crop", "true");
        // A 1:1 aspect ratio with a 256x256 output keeps the crop square, matching the circular
        // thumbnails.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);

        cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, requestCropImage);
    }

    /**
     * Deletes the student's photo and puts the grey person placeholder in the cell; nothing
     * happens when no file exists. Reached from the photo menu, id and selectedIndex hold the same
     * index because the click listener sets both.
     */
    public void resetPhoto(int id) {
        String first = firstNames[id].replaceAll("[\\\\/?:\"*><|]", "-");
        String last = lastNames[id].replaceAll("[\\\\/?:\"*><|]", "-");
        String middle = middleNames[id].replaceAll("[\\\\/?:\"*><|]","-");
        String imageName =first+"_"+last+"_"+middle+".jpg";
        String folderPath = getExternalFilesDir(null) +"/Photos/";
        File file = new File(folderPath,imageName);
        if (file.exists()) {
            file.delete();
            Drawable person = getDrawable(R.drawable.white_person);
            Bitmap newPhotoBitmap = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newPhotoBitmap);
            canvas.drawColor(ContextCompat.getColor(StudentPhotos.this,R.color.photo));
            // The person icon is inset by a tenth on each side; with photoWidth 514 it spans 51 to
            // 462 in both directions.
            person.setBounds(photoWidth / 10, photoWidth/ 10, (photoWidth * 9)/ 10,  (photoHeight * 9) / 10);
            person.draw(canvas);
            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), newPhotoBitmap);
            roundDrawable.setCircular(true);
            ((ImageView) photoViews[selectedIndex]).setImageDrawable(roundDrawable);
        }
    }

    /**
     * Builds a self-contained HTML page for the PDF export: a title, then a bordered table eight
     * students wide, each cell holding a circular 70x70 photo embedded as a base64 PNG data URI
     * (when a file exists) above the first and last name.
     */
    public String buildHtmlTable() {
        String tag = classNames[currentPeriod];
        String tableHtml="<body style='margin:30;'>";
        tableHtml +=tag + " " + getString(R.string.photos) + " <BR><BR>";
        tableHtml +="<style>";
        tableHtml +=".imageContainer {\nheight: 100px;\nwidth: 100px;\nbackground-position: center center;\nbackground-repeat: no-repeat;\noverflow: hidden;background-size: cover;\nborder-radius: 50px;\n}\n</style>";
        tableHtml += "<TABLE BORDER=\"1\" cellpadding=\"3\" style=\"border-collapse:collapse;\">";


        // Full rows first: studentCount / 8 of them, with index r*8+c. With 19 students this gives
        // rows 0 and 1 covering students 0 to 15, and the block after the loop adds the 3 left
        // over.
        for (int r = 0; r < studentCount / 8; r++) {
            tableHtml += "<TR>";
            for (int c = 0; c < 8; c++) {

                // The cleaned names are used only to find the file; the cell text below uses the
                // names as stored.
                String first = firstNames[r*8+c].replaceAll("[\\\\/?:\"*><|]","-");
                String last = lastNames[r*8+c].replaceAll("[\\\\/?:\"*><|]","-");
                String middle = middleNames[r*8+c].replaceAll("[\\\\/?:\"*><|]","-");

                //Check for photo then add it
                tableHtml += "<TD align=\"center\"><FONT SIZE=2>";
                if (new File(getExternalFilesDir(null) + "/Photos/" + first + "_" + last + "_" + middle + ".jpg").exists()) {

                String thePath = getExternalFilesDir(null) + "/Photos/" + first + "_" + last + "_" + middle + ".jpg";
                    // The circle is rendered through an off-screen FrameLayout with a white
                    // background so the corners outside the circle come out white in the PNG
                    // instead of transparent; the view is measured, laid out and read through its
                    // drawing cache because it is never attached to a window.
                    FrameLayout frameLayout = new FrameLayout(this);
                    frameLayout.setBackgroundColor(Color.WHITE);
                    ImageView imageView = new ImageView(this);
                    Bitmap studentBitmap = new BitmapDrawable(getResources(), thePath).getBitmap();
                    studentBitmap = ThumbnailUtils.extractThumbnail(studentBitmap,70, 70);
                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), studentBitmap);
                    roundDrawable.setCircular(true);
                    imageView.setImageDrawable(roundDrawable);
                    frameLayout.addView(imageView);
                    frameLayout.measure(70, 70 );
                    frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
                    frameLayout.setDrawingCacheEnabled(true);
                    Bitmap bm= frameLayout.getDrawingCache();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bt = baos.toByteArray();
                    tableHtml += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(bt) + "\" width=\"" + 70 + "\" height=\"" +  70 + "\"><br>";


                }
                tableHtml += firstNames[r*8+c] + "<BR>" + lastNames[r*8+c];
                tableHtml += "</TD>";
            }

            tableHtml += "</TR>";
        }
        if (studentCount % 8>0) {
            tableHtml += "<TR>";
            // Covers indices 8*(studentCount/8) up to studentCount-1; with 19 students, c runs 16,
            // 17, 18.
            for (int c = 8 * (studentCount / 8); c < 8 * (studentCount / 8) + studentCount % 8; c++) {

                String first = firstNames[c].replaceAll("[\\\\/?:\"*><|]","-");
                String last = lastNames[c].replaceAll("[\\\\/?:\"*><|]","-");
                String middle = middleNames[c].replaceAll("[\\\\/?:\"*><|]","-");

                //Check for photo then add it
                tableHtml += "<TD align=\"center\"><FONT SIZE=2>";
                if (new File(getExternalFilesDir(null) + "/Photos/" + first + "_" + last + "_" + middle + ".jpg").exists()) {

                    String thePath = getExternalFilesDir(null)+ "/Photos/" + first + "_" + last + "_" + middle + ".jpg";
                    FrameLayout frameLayout = new FrameLayout(this);
                    frameLayout.setBackgroundColor(Color.WHITE);
                    ImageView imageView = new ImageView(this);
                    Bitmap studentBitmap = new BitmapDrawable(getResources(), thePath).getBitmap();
                    studentBitmap = ThumbnailUtils.extractThumbnail(studentBitmap,70, 70);
                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), studentBitmap);
                    roundDrawable.setCircular(true);
                    imageView.setImageDrawable(roundDrawable);
                    frameLayout.addView(imageView);
                    frameLayout.measure(70, 70 );
                    frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
                    frameLayout.setDrawingCacheEnabled(true);
                    Bitmap bm= frameLayout.getDrawingCache();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bt = baos.toByteArray();
                    tableHtml += "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(bt) + "\" width=\"" + 70 + "\" height=\"" +  70 + "\"><br>";
                }
                tableHtml += firstNames[c] + "<BR>" + lastNames[c];
                tableHtml += "</TD>";
            }
            tableHtml += "</TR>";
        }
        tableHtml += "</TABLE>";
        return tableHtml;
    }

    /**
     * Fills the captions and photos of the first studentCount cells for the current class, so it
     * must run after arrangeRows, which sets studentCount from the same preference.
     */
    public void loadStudentData() {
        int bitmapSize = photoWidth;
        String first, last, middle;
        Drawable dp = getDrawable(R.drawable.white_person);
        // One shared placeholder bitmap is drawn once here and wrapped anew for each student who
        // has no usable photo.
        Bitmap newBitmap = Bitmap.createBitmap(bitmapSize, photoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(ContextCompat.getColor(StudentPhotos.this,R.color.labels));
        dp.setBounds(bitmapSize / 10, bitmapSize / 10, (bitmapSize * 9) / 10, (photoHeight * 9) / 10);
        dp.draw(canvas);

        // The preference key packs year, marking period and class into one number: year 3, marking
        // period 2, class 5 gives 30205, read as "classStudentNames30205".
        String suffix =""+(currentYear*10000+currentMarkingPeriod*100+currentPeriod);
        // The default " , " splits into two entries, which arrangeRows turns into zero students,
        // so the loop below does not run for a class with no saved list.
        String tag = prefs.getString("classStudentNames"+suffix," , ");
        String list[] = tag.split(",");
        int index;
        // Reset before the loop; a non-empty third field sets it and decides whether the smaller
        // second label is shown.
        hasSecondaryNames = false;
        for (int n = 0; n < studentCount; n++) {

            // Entry 0 is skipped and each student takes four entries; this reads the first three
            // of them as first, last and secondary name, so student 2 uses entries 9, 10 and 11.
            index = n * 4;
            firstNames[n] = list[index + 1];
            lastNames[n] = list[index + 2];
            middleNames[n]=list[index+3];
            if (middleNames[n].equals("")){
                } else {
                hasSecondaryNames = true;
                }
                nameLabels[n].setText(firstNames[n] + " " + lastNames[n]);
                if (hasSecondaryNames) {
                    detailLabels[n].setText(middleNames[n]);
                    detailLabels[n].setVisibility(View.VISIBLE);
                } else {
                    detailLabels[n].setText("");
                    detailLabels[n].setVisibility(View.GONE);
                }
            first = firstNames[n].replaceAll("[\\\\/?:\"*><|]", "-");
            last = lastNames[n].replaceAll("[\\\\/?:\"*><|]", "-");
            middle = middleNames[n].replaceAll("[\\\\/?:\"*><|]", "-");
            String theFile = getExternalFilesDir(null) + "/Photos/" + first + "_" + last + "_" + middle + ".jpg";

            if (new File(theFile).exists()) {
                try {
                    Bitmap studentBitmap = new BitmapDrawable(getResources(), theFile).getBitmap();
                    studentBitmap = ThumbnailUtils.extractThumbnail(studentBitmap, photoWidth, photoHeight);
                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), studentBitmap);
                    roundDrawable.setCircular(true);
                    photoViews[n].setImageDrawable(roundDrawable);
                } catch(Exception e){
                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), newBitmap);
                    roundDrawable.setCircular(true);
                    photoViews[n].setImageDrawable(roundDrawable);
                }
            } else {
                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), newBitmap);
                // A corner radius of half the width gives a circle here as well, because the
                // placeholder is square.
                roundDrawable.setCornerRadius(photoWidth/2);
                photoViews[n].setImageDrawable(roundDrawable);
            }
        }
    }

    /**
     * Works out studentCount from the saved list ((entries - 2) / 4, so 14 entries mean 3
     * students) and rebuilds the grid from the view pool created in onCreate, placing columnCount
     * cells in each row.
     */
    public void arrangeRows() {
        int r, h, c;
        String suffix = "" + (currentYear * 10000 + currentMarkingPeriod * 100 + currentPeriod);
        String tag = prefs.getString("classStudentNames" + suffix, " , ");
        String tmp[] = tag.split(",");
        studentCount = (tmp.length-2)/4;

        // All pooled views are detached first, because Android refuses to add a view that still
        // has a parent; without this, switching class or calling onStart again would throw when
        // the same cells are re-added.
        photoRowsContainer.removeAllViews();
        for (h = 0; h < maxStudents; h++) {
            rowLayouts[h].removeAllViews();
        }
        for (h = 0; h < maxStudents; h++) {
            cellLayouts[h].removeAllViews();
        }

        // Full rows come first; afterwards r is the index of the first row not yet filled. With 7
        // students and 3 columns, rows 0 and 1 take students 0 to 5 and r ends at 2.
        for (r = 0; r < studentCount / columnCount; r++) {
            for (c = 0; c < columnCount; c++) {
                cellLayouts[r * columnCount + c].addView(photoViews[r * columnCount + c]);
                cellLayouts[r * columnCount + c].addView(captionLayouts[r * columnCount + c]);
                rowLayouts[r].addView(cellLayouts[r * columnCount + c]);
            }
            photoRowsContainer.addView(rowLayouts[r]);
        }
        // The remaining studentCount % columnCount cells go into row r; with 7 students and 3
        // columns this puts student 6 alone in row 2.
        for (c = 0; c < studentCount % columnCount; c++) {
            cellLayouts[(r) * columnCount + c].addView(photoViews[r * columnCount + c]);
            cellLayouts[(r) * columnCount + c].addView(captionLayouts[r * columnCount + c]);
            rowLayouts[r].addView(cellLayouts[(r) * columnCount + c]);
        }
        photoRowsContainer.addView(rowLayouts[r]);
    }

    /**
     * Opens any app that can return an image; the result comes back in onActivityResult with
     * request code 101, which uses selectedIndex, not id, to choose the student. Failure to start
     * it, such as no app handling the intent, is ignored.
     */
    public void pickImage(int id) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, requestPickImage);
        } catch (Exception e) {
        }
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
        infoDialog.setTitle(title).setMessage(message).setCancelable(true).setNegativeButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int rid) {
            }
        });
        AlertDialog alert = infoDialog.create();
        alert.show();
    }

    /**
     * Builds the per-student popup; items that cannot apply are hidden, and each remaining choice
     * is passed the same student index.
     */
    public void showPhotoMenu(View v, int id) {

        Menu menu;
        String first = firstNames[id].replaceAll("[\\\\/?:\"*><|]", "-");
        String last = lastNames[id].replaceAll("[\\\\/?:\"*><|]", "-");
        String middle = middleNames[id].replaceAll("[\\\\/?:\"*><|]","-");
        String file =first+"_"+last+"_"+middle+".jpg";
        String folderPath = getExternalFilesDir(null) +"/Photos/";
        File photo = new File(folderPath, file);

        PopupMenu popup = new PopupMenu(StudentPhotos.this, v);
        popup.inflate(R.menu.photo_popup);
        menu = popup.getMenu();
        // FEATURE_CAMERA_ANY covers front, back and external cameras; without any, taking a photo
        // is hidden.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            menu.findItem(R.id.opencamera).setVisible(false);
        }
        // Cropping and resetting only apply to an existing photo
        if (!photo.exists()) {
            menu.findItem(R.id.crop).setVisible(false);
            menu.findItem(R.id.reset).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.choosephoto:
                        pickImage(id);
                        return true;
                    case R.id.opencamera:
                        openCamera(id);
                        return true;
                    case R.id.crop:
                        startCrop(id);
                        return true;
                    case R.id.reset:
                        resetPhoto(id);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();

    }

    /**
     * Sends the camera app to write its full-size picture to Photos/TempPhoto.jpg instead of
     * returning a small thumbnail; onActivityResult reads that file for request code 100.
     */
    public void openCamera(int id) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String folderPath = getExternalFilesDir(null) +"/Photos/TempPhoto.jpg";
        File photo = new File(folderPath);
        Uri photoURI = FileProvider.getUriForFile(StudentPhotos.this, getApplicationContext().getPackageName() + ".provider", photo);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // A write grant is given to every package that can handle the capture intent, because the
        // camera app that ends up answering needs permission to write to this app's provider URI.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivityForResult(takePictureIntent, 100);
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the selected student's file into its cell after a pick, capture or crop, falling
     * back to the placeholder when the file is missing or cannot be decoded.
     */
    public void refreshThumbnail() {

        Drawable dp = getDrawable(R.drawable.white_person);
        Bitmap newBitmap = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(ContextCompat.getColor(StudentPhotos.this,R.color.photo));
        dp.setBounds(photoWidth / 10, photoWidth / 10, (photoWidth * 9) / 10, (photoHeight * 9) / 10);
        dp.draw(canvas);
        String first = firstNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String last = lastNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String middle = middleNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]","-");
        String thePath = getExternalFilesDir(null) +"/Photos/" + first + "_" + last + "_" + middle + ".jpg";
        try {
            Bitmap studentBitmap = new BitmapDrawable(getResources(), thePath).getBitmap();
            // A failed decode yields no bitmap instead of an exception, so it is turned into one
            // here to reach the placeholder branch below.
            if (studentBitmap == null) throw new FileNotFoundException(thePath);
            studentBitmap = ThumbnailUtils.extractThumbnail(studentBitmap, photoWidth, photoHeight);
            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), studentBitmap);
            roundDrawable.setCircular(true);
            ((ImageView) photoViews[selectedIndex]).setImageDrawable(roundDrawable);
        } catch (Exception e) {
            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), newBitmap);
            roundDrawable.setCircular(true);
            ((ImageView) photoViews[selectedIndex]).setImageDrawable(roundDrawable);
        }
    }

    /**
     * Renders the HTML table in an off-screen 1000x500 WebView and, once the page has loaded, has
     * PdfExporter write it to PDF/StudentPhotos_<class>.pdf under the app's external files
     * directory, then opens the result.
     */
    public void exportPdf() {
        String tableHtml = buildHtmlTable();

        LinearLayout outerLayout = new LinearLayout(StudentPhotos.this);
        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(1000, 500);
        outerLayout.setLayoutParams(outerParams);

        final WebView webView = new WebView(StudentPhotos.this);

        outerLayout.addView(webView);

        // The WebView is never attached to a window, so it is given a size by hand for the page to
        // lay out into.
        webView.layout(0, 0, 1000, 500);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(100);
        webView.loadDataWithBaseURL(null, tableHtml, "text/html", "utf-8", null);

        webView.setWebViewClient(new WebViewClient() {
            // Exporting has to wait for onPageFinished; printing the view before the HTML and its
            // data-URI images have loaded would capture an empty page.
            public void onPageFinished(WebView view, String url) {
                PdfExporter.export(StudentPhotos.this, webView, getExternalFilesDir(null), "/PDF/StudentPhotos_" + safeClassName + ".pdf", false, new PdfExporter.ExportCallback() {
                    @Override
                    public void onSuccess(String filename) {
                        File theFile = new File(getExternalFilesDir(null) + "/PDF/StudentPhotos_" + safeClassName + ".pdf");
                        Uri uri = FileProvider.getUriForFile(StudentPhotos.this, getApplicationContext().getPackageName() + ".provider", theFile);
                        // Refreshes the installed check so the viewer intent is aimed at Google
                        // Docs only when that app is actually present; otherwise the system picks
                        // any PDF viewer.
                        googleDocsInstalled();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        if (googleDocsInstalled) {
                            intent.setPackage("com.google.android.apps.docs");
                        }
                        // setFlags replaces all flags with the read grant, which the viewer needs
                        // to open the file through the FileProvider URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Drawable dp;
        RoundedBitmapDrawable roundDrawable;
        int compressRate;
        String first, last, middle;
        OutputStream outStream = null;

        // Gallery pick: the image is first decoded at reduced size, then scaled to 1000 pixels
        // tall keeping the aspect ratio.
        if (requestCode == requestPickImage && resultCode == RESULT_OK) {
            try {

                Uri selectedImage = data.getData();
                Bitmap old = decodeSampledBitmap(selectedImage);
                int old_width = old.getWidth();
                int old_height = old.getHeight();

                // Keeps the aspect ratio at a height of 1000; a 500x375 decode gives 1000*500/375
                // = 1333, so the saved image is 1333x1000.
                int new_photoWidth = 1000 * old_width / old_height;

                Bitmap newBitmap = Bitmap.createScaledBitmap(old, new_photoWidth, 1000, true);
                Bitmap temp = Bitmap.createBitmap(photoHeight, photoHeight, Bitmap.Config.ARGB_8888);
                dp = getDrawable(R.drawable.white_person);
                Canvas canvas = new Canvas(temp);
                canvas.drawColor(Color.rgb(80, 80, 80));
                dp.setBounds(0, 0, photoHeight, photoHeight);
                dp.draw(canvas);
                roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), temp);
                roundDrawable.setCircular(true);

                first = firstNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                last = lastNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                middle = middleNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]","-");
                File file = new File(getExternalFilesDir(null) + "/Photos/" + first + "_" + last + "_" + middle + ".jpg");
                try {
                    outStream = new FileOutputStream(file);
                    compressRate = 90;
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, outStream);
                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // EXIF orientation is read from the original picked content, not from the
                // re-encoded JPEG, because Bitmap.compress writes no EXIF tags.
                try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                    ExifInterface exif = new ExifInterface(in);
                    Bitmap decodedBitmap = new BitmapDrawable(getResources(),getExternalFilesDir(null) + "/Photos/" + first + "_" + last + "_" + middle + ".jpg").getBitmap();
                    // Orientation 6 needs a 90 degree clockwise turn, 8 a 270 degree turn and 3 a
                    // 180 degree turn; any other value leaves the image as saved.
                    if (exif.getAttribute("Orientation").equalsIgnoreCase("6")) {
                        decodedBitmap = rotateBitmap(decodedBitmap, 90);
                    } else if (exif.getAttribute("Orientation").equalsIgnoreCase("8")) {
                        decodedBitmap = rotateBitmap(decodedBitmap, 270);
                    } else if (exif.getAttribute("Orientation").equalsIgnoreCase("3")) {
                        decodedBitmap = rotateBitmap(decodedBitmap, 180);
                    }
                    try {
                        compressRate = 90;
                        outStream = new FileOutputStream(file);
                        decodedBitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, outStream);
                        outStream.flush();
                        outStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
        // Runs even when the steps above threw, since the outer catch only stops the saving steps;
        // the task reads selectedIndex when it is constructed.
        if (dropboxCredentialJson != null) {
            new PhotoUploadTask().execute("hi", null, null);
        }
        refreshThumbnail();
    }

        // Camera capture: 100 matches the request code openCamera uses.
        if (requestCode==100 && resultCode==RESULT_OK) {
            String folderPath = getExternalFilesDir(null) +"/Photos/TempPhoto.jpg";
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sampling by 8 shrinks each side eightfold, so a 4000x3000 capture decodes to about
            // 500x375.
            options.inSampleSize = 8;
            Bitmap photoBitmap = BitmapFactory.decodeFile(folderPath, options);
            int pictureBitmapWidth = photoHeight;
            int pictureBitmapHeight = photoHeight;
            Bitmap pictureBitmap = Bitmap.createBitmap(pictureBitmapWidth, pictureBitmapHeight, Bitmap.Config.ARGB_8888);
            dp = getDrawable(R.drawable.white_person);
            Canvas canvas = new Canvas(pictureBitmap);
            canvas.drawColor(Color.rgb(80, 80, 80));
            dp.setBounds(0, 0, photoHeight, photoHeight);
            dp.draw(canvas);
            roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), pictureBitmap);
            roundDrawable.setCircular(true);

            try {
                    // EXIF is read from TempPhoto.jpg, the camera's original file, since the copy
                    // written below carries no orientation tag.
                    ExifInterface exif = new ExifInterface(folderPath);
                    first = firstNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                    last = lastNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                    middle = middleNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]","-");

                    File file = new File(getExternalFilesDir(null) + "/Photos/" + first + "_" + last + "_" + middle + ".jpg");
                    try {
                        outStream = new FileOutputStream(file);
                        compressRate = 90;
                        photoBitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, outStream);
                        outStream.flush();
                        outStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap studentBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + first + "_" + last + "_" + middle+".jpg").getBitmap();

                // A missing tag gives the default 0, which matches no case and leaves the image
                // unrotated.
                int orientation = exif.getAttributeInt("Orientation", 0);
                switch(orientation) {
                    case 6:
                        studentBitmap = rotateBitmap(studentBitmap, 90);
                        break;
                    case 8:
                        studentBitmap = rotateBitmap(studentBitmap, 270);
                        break;
                    case 3:
                        studentBitmap = rotateBitmap(studentBitmap, 180);
                        break;
                }
                try {
                    outStream = new FileOutputStream(file);
                    compressRate = 90;
                    studentBitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, outStream);
                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (dropboxCredentialJson != null) {
                    new PhotoUploadTask().execute("hi", null, null);
                }
                refreshThumbnail();

            } catch (Exception e) {
            }
        }

        // Crop result: the crop app has already written the cropped image over the student's file
        // through the output URI, so only the upload and the redraw remain.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            if (dropboxCredentialJson != null) {
                new PhotoUploadTask().execute("hi", null, null);
            }
            refreshThumbnail();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        isTrialMode = globalVariable.isUnlocked();
        premiumUnlocked = globalVariable.isSubscribed();

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences("UserDB",MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        baseTextSize = 16;
        currentYear = extras.getInt("currentYear");
        currentMarkingPeriod = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        screenScale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        className = extras.getString("className");

        safeClassName = className.replaceAll("[\\\\/?:\"*><|]", "-");

        visibleClasses = prefs.getInt("visibleClasses", minVisibleClasses);
        spacing = (int)(5 * screenScale);

        // Only the two tablet device types may rotate; other devices are locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        // Columns follow the width in dp: a 1080-pixel screen at scale 2.625 is 411 dp, so 2
        // columns, spacing (int)(5*2.625) = 13, and photoWidth 1080/2 - 26 = 514.
        screenWidthDp = (int) ((float) screenWidth / (float) screenScale);
        if (screenWidthDp < 420) {
            columnCount = 2;
            photoWidth = (screenWidth / 2) - spacing * 2;
        } else if (screenWidthDp < 720) {
            photoWidth = (screenWidth / 3) - spacing * 2;
            columnCount = 3;
        } else if (screenWidthDp < 1000) {
            photoWidth = (screenWidth / 4) - spacing * 2;
            columnCount = 4;
        } else {
            photoWidth = (screenWidth / 6) - spacing * 2;
            columnCount = 6;
        }

        photoHeight = photoWidth;

        rootLayout = new LinearLayout(StudentPhotos.this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(StudentPhotos.this,R.color.basicbackground));

        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(StudentPhotos.this,R.color.basicbackground));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        rootLayout.addView(toolbar);

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(StudentPhotos.this,R.color.basicbackground));

        photoRowsContainer = new LinearLayout(StudentPhotos.this);
        photoRowsContainer.setOrientation(LinearLayout.VERTICAL);
        photoRowsContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        photoRowsContainer.setGravity(Gravity.TOP);

        // Class names are keyed by year and marking period only: year 3, marking period 2 reads
        // "cn302". Entry n+1 names class n; an empty or missing entry becomes the localized word
        // for period followed by n+1, and the stored "*!" sequence is turned back into a comma.
        int key = currentYear * 100 + currentMarkingPeriod;
        String[] names;
        names = prefs.getString("cn" + key, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int n = 0; n < visibleClasses; n++) {
            if (names.length > n + 1) {
                if (names[n + 1].equals("")) {
                    classNames[n] = getString(R.string.period) + " " + (n + 1);
                } else classNames[n] = names[n + 1].replace("*!", ",");

            } else {
                classNames[n] = getString(R.string.period) + " " + (n + 1);
            }
        }

        LinearLayout dataRow = new LinearLayout(StudentPhotos.this);
        dataRow.setOrientation(LinearLayout.HORIZONTAL);

        classSelectorView = new TextView(StudentPhotos.this);
        classSelectorView.setTextColor(ContextCompat.getColor(StudentPhotos.this,R.color.labels));
        classSelectorView.setTextSize(18);
        classSelectorView .setPadding(spacing, spacing * 2, spacing, spacing * 2);
        classSelectorView .setGravity(Gravity.CENTER_VERTICAL);
        int classSpinnerWidth = screenWidth/2;
        classSelectorView.setWidth(classSpinnerWidth);
        classSelectorView.setText(classNames[currentPeriod]);
        classSelectorView.setClickable(true);
        classSelectorView.setBackgroundResource(outValue.resourceId);
        classSelectorView.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           showClassList(classSelectorView);
                                       }
        });
        dataRow.addView(classSelectorView);
        rootLayout.addView(dataRow);

        scrollView = new ScrollView(StudentPhotos.this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        rootLayout.addView(scrollView);

        getSupportActionBar().setTitle(getString(R.string.student_photos1));

        int hugeSpace = (int) (5 * screenScale);

        // The whole pool is built once here; arrangeRows only moves these views in and out of
        // rows, so no student can be shown beyond maxStudents.
        for (int n = 0; n < maxStudents; n++) {
            rowLayouts[n] = new LinearLayout(StudentPhotos.this);
            rowLayouts[n].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[n].setPadding(0, hugeSpace, 0, hugeSpace);
            rowLayouts[n].setGravity(Gravity.START);
            cellLayouts[n] = new LinearLayout(StudentPhotos.this);
            cellLayouts[n].setOrientation(LinearLayout.VERTICAL);
            // The tag carries the cell's index for photoClickListener.
            cellLayouts[n].setTag(photoTagBase + n);
            cellLayouts[n].setOnClickListener(photoClickListener);

            captionLayouts[n] = new LinearLayout(StudentPhotos.this);
            captionLayouts[n].setOrientation(LinearLayout.VERTICAL);
            captionLayouts[n].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            captionLayouts[n].setOrientation(LinearLayout.VERTICAL);

            nameLabels[n] = new TextView(StudentPhotos.this);
            nameLabels[n].setTextColor(ContextCompat.getColor(StudentPhotos.this,R.color.default_text_color));
            nameLabels[n].setWidth(photoWidth);
            nameLabels[n].setTextSize(17);
            nameLabels[n].setGravity(Gravity.CENTER);
            detailLabels[n] = new TextView(StudentPhotos.this);
            detailLabels[n].setTextColor(ContextCompat.getColor(StudentPhotos.this,R.color.default_text_color));
            detailLabels[n].setWidth(photoWidth);
            detailLabels[n].setTextSize(14);
            detailLabels[n].setGravity(Gravity.CENTER);
            captionLayouts[n].addView(nameLabels[n]);
            captionLayouts[n].addView(detailLabels[n]);
            photoViews[n] = new ImageView(StudentPhotos.this);
            photoViews[n].setPadding(spacing, spacing, spacing, spacing);
        }

        scrollView.addView(photoRowsContainer);
        setContentView(rootLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("currentPeriod", currentPeriod);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart, so the restored class replaces the one onStart just drew, and
        // the grid is rebuilt for it.
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null)
        {
            currentPeriod=savedInstanceState.getInt("currentPeriod");
            classSelectorView.setText(classNames[currentPeriod]);
            className = classNames[currentPeriod];
            safeClassName = className.replaceAll("[\\\\/?:\"*><|]", "-");
            arrangeRows();
            loadStudentData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sampleactivity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent i;

        switch (id) {
            case R.id.exportPDF:
                exportPdf();
                break;
            case R.id.play:
                i = new Intent(StudentPhotos.this, NameQuiz.class);
                if (currentPeriod !=0 && !premiumUnlocked && !isTrialMode) {
                    showAlert(getString(R.string.info_caps),getString(R.string.upgrade_needed));
                }
                else {
                    i.putExtra("scale", screenScale);
                    i.putExtra("currentYear", currentYear);
                    i.putExtra("currentMP", currentMarkingPeriod);
                    i.putExtra("currentPeriod", currentPeriod);
                    i.putExtra("deviceType", deviceType);
                    startActivity(i);
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Delegating after handling keeps the superclass's processing of the same item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        dropboxCredentialJson = prefs.getString("dropboxCredential", null);
        if (dropboxCredentialJson != null) {
            try {
                // A stored credential that cannot be parsed leaves dropboxClient unset, while
                // dropboxCredentialJson stays non-null.
                dropboxCredential = DbxCredential.Reader.readFully(dropboxCredentialJson);
                DbxRequestConfig config = CloudHosts.dropboxConfig("TeacherAide3");
                dropboxClient = new DbxClientV2(config, dropboxCredential);
            } catch (JsonReadException e) {
                e.printStackTrace();
            }
        }

        arrangeRows();
        loadStudentData();
    }

    /**
     * Lists the visible classes with each item's id equal to its class index, so the chosen id can
     * be stored straight into currentPeriod.
     */
    public void showClassList(View v) {
        final PopupMenu popup = new PopupMenu(this, v);
        for (int n=0;n<visibleClasses;n++) {
            popup.getMenu().add(0, n, 0, classNames[n]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                currentPeriod = item.getItemId();
                // arrangeRows has to run before loadStudentData because it sets studentCount for
                // the newly chosen class.
                arrangeRows();
                loadStudentData();
                classSelectorView.setText(classNames[currentPeriod]);
                className = classNames[currentPeriod];
                safeClassName = className.replaceAll("[\\\\/?:\"*><|]", "-");
                return true;
            }
        });
        popup.show();
    }
}
