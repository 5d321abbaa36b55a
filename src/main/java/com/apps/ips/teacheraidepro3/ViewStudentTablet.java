/*
 * Shows one student's contact card: it reads the student's comma-separated record from shared
 * preferences, fills text views built in code, and offers call, SMS, email, map and WhatsApp
 * actions for the student and up to two parents. onCreate builds every view once, and
 * buildContactButtons then makes the action rows. Whenever the student changes, loadStudentFields,
 * rebuildLayout and updateButtonStates run in that order, called from onResume, onActivityResult,
 * onRestoreInstanceState and the student picker, so the card matches the current studentString.
 * rebuildLayout puts the photo beside the details above 800 dp and above them otherwise, and in
 * view mode the name header opens a popup of the class list loaded by loadStudentList.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All state lives in public fields shared by the lifecycle callbacks and the many anonymous
 * listeners. The string fields filled by loadStudentFields must be set before rebuildLayout,
 * updateButtonStates, shareContactInfo or any click handler reads them, because those call equals
 * or replaceAll on them directly.
 */
public class ViewStudentTablet extends AppCompatActivity {

    /**
     * Opened in onCreate on the UserDB store and read by loadStudentList, loadStudentFields,
     * onStart and the two WhatsApp menus, which look up an optional whatsAppCode entry.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so the preference file belongs to this app alone.
     */
    public int prefsMode = 0;
    public String className;
    /**
     * currentTerm and currentClass are read from the extras only in view mode; in any other mode
     * they keep their default of zero and are passed on as zero to EditStudent. studentCount is
     * set only by loadStudentList.
     */
    public int currentYear, currentTerm, currentClass, studentCount;

    /**
     * Capacity of the parallel arrays below. loadStudentList fills them by the same index, one
     * student per index, and selectStudentPopup reads them back by the menu item id.
     */
    public int maxStudents = 200;
    /**
     * Each key is the first name, last name and tag joined with nothing between them.
     * selectStudentPopup copies a key into studentString, so a key must have the same form as the
     * suffix used in the student record's preference key.
     */
    public String[] studentKeys = new String[maxStudents];
    public String[] firstNames = new String[maxStudents];
    public String[] lastNames = new String[maxStudents];
    public String[] studentTags = new String[maxStudents];
    public String[] studentStatuses = new String[maxStudents];
    /**
     * Suffix of the preference key for the current student's record: loadStudentFields reads year
     * + currentYear + studentString. It comes from the launching intent, is replaced by the edit
     * result or the student picker, and is saved and restored across recreation.
     */
    public String studentString;
    /**
     * Index into the class-list arrays; set from the i extra, from the picker, or from saved
     * state.
     */
    public int selectedStudent;

    /**
     * Pixels per dp, passed in as the scale extra. Every dp size in this class is multiplied by
     * it, so 80 dp at a scale of 2.0 gives 160 pixels.
     */
    public float displayScale;
    /**
     * dpWidth is screenWidth divided by displayScale and drives every layout choice: above 800 the
     * photo sits beside the details, below 900 the photo scroll effect is attached, and other
     * cut-offs at 450, 600 and 720 adjust widths and padding.
     */
    public int dpWidth, screenWidth, screenHeight;
    /**
     * paddingUnit is five dp in pixels and most paddings are multiples of it. baseTextSize is 13,
     * and text sizes are given as offsets from it, such as baseTextSize + 4 for values.
     */
    public int paddingUnit, baseTextSize;
    /**
     * photoSizePx is the side of the square photo bitmap and frame. photoFrameSize is set equal to
     * it and also caps how far PhotoScrollListener slides and fades the photo.
     */
    public int photoSizePx, photoFrameSize;
    /**
     * photoFound is true whenever a photo file exists for the student. helpVisible stops
     * onOptionsItemSelected from adding a second help overlay while one is showing.
     */
    public boolean photoFound, helpVisible;

    /**
     * fallbackScroll wraps the whole content row when the screen is 800 dp or narrower. scrollView
     * wraps only the details column on wider screens. For a given width, only one of them holds
     * content.
     */
    public ScrollView fallbackScroll, scrollView;
    public int iconColor = Color.rgb(120, 120, 120);
    /**
     * Labels for the two custom fields, taken in onStart from the second and third comma-separated
     * entries of the stored titles string.
     */
    public String[] customTitles = new String[2];
    /**
     * Set from the mode extra. The value view turns on the class list, the clickable name header
     * and the accent colour of the name.
     */
    public String mode = "";
    /**
     * deviceType decides whether the orientation is locked. studentRecord keeps the raw
     * comma-separated record from the last loadStudentFields call.
     */
    public String deviceType, studentRecord;
    public String firstName, lastName, preferredName;
    public String studentFieldE, studentFieldF, studentFieldG, studentPhone, studentEmail, studentAddress;
    public String studentNumber, studentFieldA, studentFieldB, studentFieldC, studentFieldD;
    public String parent1Name, parent1Phone, parent1AltPhone, parent1Email;
    public String studentCategory, studentStatus;
    public String parent2Name, parent2Phone, parent2AltPhone, parent2Email;
    public String studentRemark, studentComment, customValue1, customValue2, birthDate;

    /**
     * Set in onCreate by asking the package manager for each app; a missing package throws
     * NameNotFoundException and the flag stays false. The flags decide between plain SMS or dial
     * paths and the popup menus, and which package a WhatsApp send targets.
     */
    public boolean hasWhatsApp = false;
    public boolean hasWhatsAppBusiness = false;

    /* layout variables ------------------------------------------------------------------------ */

    public FrameLayout photoFrame;
    public ImageView photoView;

    /**
     * Containers that rebuildLayout empties and refills on every student change; the cards keep
     * the width computed once in onCreate.
     */
    public LinearLayout detailsColumn, extraDetailsCard, studentContactCard;
    public LinearLayout helpOverlay;
    public LinearLayout photoContainer, contentColumn, contentRow;
    public LinearLayout rootColumn, nameHeader;
    public LinearLayout studentPhoneRow, studentEmailRow, studentMapRow;
    public LinearLayout studentActionRow, studentCallButton, studentSmsButton, studentEmailButton, studentMapButton;
    public ImageView studentCallIcon, studentSmsIcon, studentEmailIcon, studentMapIcon;
    public TextView studentCallLabel, studentSmsLabel, studentEmailLabel, studentMapLabel;

    public LinearLayout parent1ActionRow, parent1CallButton, parent1SmsButton, parent1EmailButton;
    public ImageView parent1CallIcon, parent1SmsIcon, parent1EmailIcon;
    public TextView parent1CallLabel, parent1SmsLabel, parent1EmailLabel;
    public LinearLayout parent2ActionRow, parent2CallButton, parent2SmsButton, parent2EmailButton;
    public ImageView parent2CallIcon, parent2SmsIcon, parent2EmailIcon;
    public TextView parent2CallLabel, parent2SmsLabel, parent2EmailLabel;
    public LinearLayout parent1Card, parent2Card;
    public LinearLayout parent1NameView, parent1PhoneRow, parent1AltPhoneRow, parent1EmailRow;
    public LinearLayout parent2NameView, parent2PhoneRow, parent2AltPhoneRow, parent2EmailRow;
    /**
     * Blank text views placed between the cards. Each is a single view, so each can sit in only
     * one place in a layout pass.
     */
    public TextView spacerTop, spacerExtra, spacerParent1, spacerParent2, spacerBottom;

    public TextView birthdayLabelField, birthdayValueField;
    public TextView customLabel1Field, customValue1Field, customLabel2Field, customValue2Field;
    public TextView initialsField, nameField, nicknameField;
    public TextView studentPhoneField, studentEmailField, studentMapField;
    public TextView studentNumberLabelField, studentNumberValueField;

    public TextView parent1AltPhoneField, parent1EmailField, parent1NameField, parent1PhoneField;
    public TextView parent2AltPhoneField, parent2EmailField, parent2NameField, parent2PhoneField;
    /* end layout variables --------------------------------------------------------------------- */

    public static void callNumberFor(ViewStudentTablet classData, String number) {
        // Forwards to dialNumber on the given activity; the listeners call it with
        // ViewStudentTablet.this.
        classData.dialNumber(number);
    }

    public static void emailFor(ViewStudentTablet classData, String name, String email) {
        // Static counterpart of callNumberFor for email, forwarding to sendEmail on the given
        // activity.
        classData.sendEmail(name, email);
    }

    /**
     * Builds the three action rows: the student row with four buttons and one row per parent with
     * three. Each button is a vertical icon-over-label LinearLayout of fixed size. The rows are
     * only created here, and rebuildLayout places them into the cards. This must run after
     * onCreate has set displayScale and paddingUnit, and before updateButtonStates, which tints
     * the icons and labels made here.
     */
    public void buildContactButtons() {
        // Each button is 80 by 40 dp, so at a scale of 2.0 it is 160 by 80 pixels.
        int w = (int) (80 * displayScale);
        int h = (int) (displayScale * 40);

        /*=======================================================================================
         * STUDENT CONTACT BUTTONS
         *=======================================================================================*/
        studentActionRow = new LinearLayout(this);
        studentActionRow.setOrientation(LinearLayout.HORIZONTAL);
        // Double bottom padding separates the buttons from the detail rows that rebuildLayout adds
        // under them in the same card.
        studentActionRow.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        studentActionRow.setGravity(Gravity.CENTER);

        // Student Call button
        studentCallButton = new LinearLayout(this);
        studentCallButton.setOrientation(LinearLayout.VERTICAL);
        studentCallButton.setGravity(Gravity.CENTER);
        studentCallButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        studentCallButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Only hasWhatsApp is checked here. With WhatsApp a popup offers a call or a WhatsApp
            // chat; without it a confirmation dialog dials. Both paths strip every non-digit
            // first, so (555) 010-2000 becomes 5550102000.
            if (hasWhatsApp) {
                showPhoneMenu(v, studentPhone.replaceAll("[\\D]", ""));
            } else {
                showDialDialog(firstName + " " + lastName, studentPhone.replaceAll("[\\D]", ""), studentCallButton);
            }
        }});

        studentCallIcon = new ImageView(this);
        studentCallIcon.setImageResource(2131231073);

        studentCallLabel = new TextView(this);
        studentCallLabel.setText(getString(2131886268));
        studentCallLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        studentCallLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        studentCallLabel.setGravity(Gravity.CENTER);

        studentCallButton.addView(studentCallIcon);
        studentCallButton.addView(studentCallLabel);

        // Student SMS button
        studentSmsButton = new LinearLayout(this);
        studentSmsButton.setOrientation(LinearLayout.VERTICAL);
        studentSmsButton.setGravity(Gravity.CENTER);
        studentSmsButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        studentSmsButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // With WhatsApp, showSmsMenu lets the user choose SMS or WhatsApp. Otherwise a
            // plain-text send goes to the default SMS app, with the stored number, punctuation
            // included, in the address extra.
            if (hasWhatsApp) {
                showSmsMenu(studentSmsButton, studentPhone);
            } else {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra("address", studentPhone);
                intent.setType("text/plain");
                // When no default SMS app is reported, no package is set and the send is left open
                // to any app that accepts plain text.
                if (defaultSmsPackage != null) { intent.setPackage(defaultSmsPackage); }
                startActivity(intent);
            }
        }});

        studentSmsIcon = new ImageView(this);
        studentSmsIcon.setImageResource(2131231063);

        studentSmsLabel = new TextView(this);
        studentSmsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        studentSmsLabel.setText(getString(2131887298));
        studentSmsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        studentSmsLabel.setGravity(Gravity.CENTER);

        studentSmsButton.addView(studentSmsIcon);
        studentSmsButton.addView(studentSmsLabel);

        // Student Email button
        studentEmailButton = new LinearLayout(this);
        studentEmailButton.setOrientation(LinearLayout.VERTICAL);
        studentEmailButton.setGravity(Gravity.CENTER);
        studentEmailButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        studentEmailButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Passes the student's full name and stored email to sendEmail, which opens an app
            // chooser.
            emailFor(ViewStudentTablet.this, firstName + " " + lastName, studentEmail);
        }});

        studentEmailIcon = new ImageView(this);
        studentEmailIcon.setImageResource(2131231042);

        studentEmailLabel = new TextView(this);
        studentEmailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        studentEmailLabel.setText(getString(2131886466));
        studentEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        studentEmailLabel.setGravity(Gravity.CENTER);

        studentEmailButton.addView(studentEmailIcon);
        studentEmailButton.addView(studentEmailLabel);

        // Student Map button
        studentMapButton = new LinearLayout(this);
        studentMapButton.setOrientation(LinearLayout.VERTICAL);
        studentMapButton.setGravity(Gravity.CENTER);
        studentMapButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        studentMapButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            try {
                // The address goes into a geo query, encoded. Any failure, including having no app
                // that handles geo URIs, is ignored without a message.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(studentAddress)));
                startActivity(intent);
            } catch (Exception ex) {
            }
        }});

        studentMapIcon = new ImageView(this);
        studentMapIcon.setImageResource(2131231049);

        studentMapLabel = new TextView(this);
        studentMapLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        studentMapLabel.setText(getString(2131886115));
        studentMapLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        studentMapLabel.setGravity(Gravity.CENTER);

        studentMapButton.addView(studentMapIcon);
        studentMapButton.addView(studentMapLabel);

        // The order of addView fixes the left-to-right order: call, SMS, email, map.
        studentActionRow.addView(studentCallButton);
        studentActionRow.addView(studentSmsButton);
        studentActionRow.addView(studentEmailButton);
        studentActionRow.addView(studentMapButton);

        /*=======================================================================================
         * P1 CONTACT BUTTONS SETUP
         *=======================================================================================*/
        parent1ActionRow = new LinearLayout(this);
        parent1ActionRow.setOrientation(LinearLayout.HORIZONTAL);
        parent1ActionRow.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        parent1ActionRow.setGravity(Gravity.CENTER);

        // Parent 1 Call button
        parent1CallButton = new LinearLayout(this);
        parent1CallButton.setOrientation(LinearLayout.VERTICAL);
        parent1CallButton.setGravity(Gravity.CENTER);
        parent1CallButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        parent1CallButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // When both numbers exist, a list lets the user pick one and dials it directly, with
            // no confirmation or WhatsApp menu. Otherwise the one non-empty number is used. The
            // last branch would get an empty alt number only when both are empty, and
            // updateButtonStates disables the button in that case, so the tap never fires.
            if (!parent1Phone.equals("") && !parent1AltPhone.equals("")) {
                //let the user chose which number to call
                showPhoneChooser(0);
            } else if (!parent1Phone.equals("")) {
                if (hasWhatsApp) {
                    showPhoneMenu(v, parent1Phone.replaceAll("[\\D]", ""));
                } else {
                    showDialDialog(parent1Name, parent1Phone.replaceAll("[\\D]", ""), parent1CallButton);
                }
            } else {
                if (hasWhatsApp) {
                    showPhoneMenu(v, parent1AltPhone.replaceAll("[\\D]", ""));
                } else {
                    showDialDialog(parent1Name, parent1AltPhone.replaceAll("[\\D]", ""), parent1CallButton);
                }
            }
        }});

        parent1CallIcon = new ImageView(this);
        parent1CallIcon.setImageResource(2131231073);

        parent1CallLabel = new TextView(this);
        parent1CallLabel.setText(getString(2131886268));
        parent1CallLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1CallLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent1CallLabel.setGravity(Gravity.CENTER);

        parent1CallButton.addView(parent1CallIcon);
        parent1CallButton.addView(parent1CallLabel);

        // Parent 1 SMS button
        parent1SmsButton = new LinearLayout(this);
        parent1SmsButton.setOrientation(LinearLayout.VERTICAL);
        parent1SmsButton.setGravity(Gravity.CENTER);
        parent1SmsButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        parent1SmsButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // The main number is used unless it is empty, then the alternative. Unlike the call
            // button, there is no choice offered when both exist.
            String number = parent1Phone.equals("") ? parent1AltPhone : parent1Phone;
            if (hasWhatsApp) {
                showSmsMenu(parent1SmsButton, number);
            } else {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra("address", number);
                intent.setType("text/plain");

                if (defaultSmsPackage != null)
                    intent.setPackage(defaultSmsPackage);

                startActivity(intent);
            }
        }});

        parent1SmsIcon = new ImageView(this);
        parent1SmsIcon.setImageResource(2131231063);

        parent1SmsLabel = new TextView(this);
        parent1SmsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1SmsLabel.setText(getString(2131887298));
        parent1SmsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent1SmsLabel.setGravity(Gravity.CENTER);

        parent1SmsButton.addView(parent1SmsIcon);
        parent1SmsButton.addView(parent1SmsLabel);

        // Parent 1 Email button
        parent1EmailButton = new LinearLayout(this);
        parent1EmailButton.setOrientation(LinearLayout.VERTICAL);
        parent1EmailButton.setGravity(Gravity.CENTER);
        parent1EmailButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        parent1EmailButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            emailFor(ViewStudentTablet.this, parent1Name, parent1Email);
        }});

        parent1EmailIcon = new ImageView(this);
        parent1EmailIcon.setImageResource(2131231042);

        parent1EmailLabel = new TextView(this);
        parent1EmailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent1EmailLabel.setText(getString(2131886466));
        parent1EmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent1EmailLabel.setGravity(Gravity.CENTER);

        parent1EmailButton.addView(parent1EmailIcon);
        parent1EmailButton.addView(parent1EmailLabel);

        // Parent rows have no map button, so they hold three buttons: call, SMS, email.
        parent1ActionRow.addView(parent1CallButton);
        parent1ActionRow.addView(parent1SmsButton);
        parent1ActionRow.addView(parent1EmailButton);

        /*=======================================================================================
         * P2 CONTACT BUTTONS SETUP
         *=======================================================================================*/
        parent2ActionRow = new LinearLayout(this);
        parent2ActionRow.setOrientation(LinearLayout.HORIZONTAL);
        parent2ActionRow.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        parent2ActionRow.setGravity(Gravity.CENTER);

        // Parent 2 Call button
        parent2CallButton = new LinearLayout(this);
        parent2CallButton.setOrientation(LinearLayout.VERTICAL);
        parent2CallButton.setGravity(Gravity.CENTER);
        parent2CallButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        parent2CallButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Same choice as for parent 1, with index 1 passed to showPhoneChooser so that it
            // reads the parent 2 numbers.
            if (!parent2Phone.equals("") && !parent2AltPhone.equals("")) {
                //let the user chose which number to call
                showPhoneChooser(1);
            } else if (!parent2Phone.equals("")) {
                if (hasWhatsApp) {
                    showPhoneMenu(v, parent2Phone.replaceAll("[\\D]", ""));
                } else {
                    showDialDialog(parent2Name, parent2Phone.replaceAll("[\\D]", ""), parent2CallButton);
                }
            } else {
                if (hasWhatsApp) {
                    showPhoneMenu(v, parent2AltPhone.replaceAll("[\\D]", ""));
                } else {
                    showDialDialog(parent2Name, parent2AltPhone.replaceAll("[\\D]", ""), parent2CallButton);
                }
            }
        }});

        parent2CallIcon = new ImageView(this);
        parent2CallIcon.setImageResource(2131231073);

        parent2CallLabel = new TextView(this);
        parent2CallLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2CallLabel.setText(getString(2131886268));
        parent2CallLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent2CallLabel.setGravity(Gravity.CENTER);

        parent2CallButton.addView(parent2CallIcon);
        parent2CallButton.addView(parent2CallLabel);

        // Parent 2 SMS button
        parent2SmsButton = new LinearLayout(this);
        parent2SmsButton.setOrientation(LinearLayout.VERTICAL);
        parent2SmsButton.setGravity(Gravity.CENTER);
        parent2SmsButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        parent2SmsButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Same fallback as parent 1: the main number unless empty, else the alternative,
            // passed as stored without stripping.
            String number = parent2Phone.equals("") ? parent2AltPhone : parent2Phone;
            if (hasWhatsApp) {
                showSmsMenu(parent2SmsButton, number);
            } else {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra("address", number);
                intent.setType("text/plain");
                if (defaultSmsPackage != null)
                    intent.setPackage(defaultSmsPackage);

                startActivity(intent);
            }
        }});

        parent2SmsIcon = new ImageView(this);
        parent2SmsIcon.setImageResource(2131231063);

        parent2SmsLabel = new TextView(this);
        parent2SmsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2SmsLabel.setText(getString(2131887298));
        parent2SmsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent2SmsLabel.setGravity(Gravity.CENTER);

        parent2SmsButton.addView(parent2SmsIcon);
        parent2SmsButton.addView(parent2SmsLabel);

        // Parent 2 Email button
        parent2EmailButton = new LinearLayout(this);
        parent2EmailButton.setOrientation(LinearLayout.VERTICAL);
        parent2EmailButton.setGravity(Gravity.CENTER);
        parent2EmailButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        parent2EmailButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            emailFor(ViewStudentTablet.this, parent2Name, parent2Email);
        }});

        parent2EmailIcon = new ImageView(this);
        parent2EmailIcon.setImageResource(2131231042);

        parent2EmailLabel = new TextView(this);
        parent2EmailLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        parent2EmailLabel.setText(getString(2131886466));
        parent2EmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        parent2EmailLabel.setGravity(Gravity.CENTER);

        parent2EmailButton.addView(parent2EmailIcon);
        parent2EmailButton.addView(parent2EmailLabel);

        parent2ActionRow.addView(parent2CallButton);
        parent2ActionRow.addView(parent2SmsButton);
        parent2ActionRow.addView(parent2EmailButton);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. If no app handles it, the ActivityNotFoundException is caught and a message dialog is
     * shown instead.
     */
    public final void dialNumber(String studentPhone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + studentPhone));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            showMessageDialog(getString(2131886123), getString(2131886840));
        }
    }

    /**
     * Confirmation dialog titled with a fixed prefix string and the contact's name. Only the
     * positive button dials, through callNumberFor. The negative button does nothing but close,
     * and because the dialog is cancelable, back or an outside tap closes it too.
     */
    public void showDialDialog(String title, final String number, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131886268) + " " + title)
                .setCancelable(true)
                .setPositiveButton(getString(2131886881),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callNumberFor(ViewStudentTablet.this, number);
                            }
                        })
                .setNegativeButton(getString(2131886269),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }});
        builder.create().show();
    }

    /**
     * Popup with two items whose ids equal their array index: 0 dials through callNumberFor, and 1
     * opens a WhatsApp send for the number. Here the WhatsApp item is always present, unlike in
     * showSmsMenu.
     */
    public void showPhoneMenu(View view, final String number) {

        PopupMenu popup = new PopupMenu(this, view);
        String[] entries = {getString(2131886937), getString(2131887370)};
        for (int i = 0; i < 2; i++) { popup.getMenu().add(Menu.NONE, i, Menu.NONE, entries[i]); }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    callNumberFor(ViewStudentTablet.this, number);
                }
                if (item.getItemId() == 1) {
                    // The country comes from the app's current configuration locale, for example
                    // US. It is used only when no whatsAppCode preference is stored.
                    String iso = getResources().getConfiguration().locale.getCountry();
                    Intent calli = new Intent(Intent.ACTION_SEND);
                    // Regular WhatsApp wins when both apps are installed. If neither is, no
                    // package is set and the send goes to any plain-text handler.
                    if (hasWhatsApp) { calli.setPackage("com.whatsapp"); }
                    else if (hasWhatsAppBusiness) { calli.setPackage("com.whatsapp.w4b"); }
                    calli.setType("text/plain");
                    String digits = number.replaceAll("[\\D]", "");
                    // drop a single leading trunk prefix
                    String tel = digits.startsWith("0") ? digits.substring(1) : digits;
                    String whatsAppCode = prefs.getString("whatsAppCode", "");
                    calli.putExtra("jid", (whatsAppCode.equals("") ? getCountryCallingCode(iso) : whatsAppCode) + tel + "@s.whatsapp.net");
                    // The text extra is one invisible character rather than an empty string.
                    calli.putExtra(Intent.EXTRA_TEXT, "\u200e");
                    startActivity(calli);
                }
                // Returning true marks the click as handled for either item.
                return true;
            }});
        popup.show();
    }

    /**
     * ACTION_SEND with the address in EXTRA_EMAIL as a one-element array, the form that extra
     * takes. createChooser always shows the app picker, titled with two strings around the
     * contact's name.
     */
    public final void sendEmail(String name, String email) {
        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        sendEmailIntent.setType("text/html");
        startActivity(Intent.createChooser(sendEmailIntent, getString(2131886476) + " " + name + " " + getString(2131887387)));
    }

    /**
     * Looks up an ISO country code such as US in a flat array of alternating country and calling
     * codes, returning the calling code as text, or null when the country is not in the map. The
     * map is rebuilt on every call.
     */
    public String getCountryCallingCode(String countryCode) {
        String[] callingCodeOfcountry = new String[]{
                "AF","93","AE","971","AL","355","AN","599","AS","1","AD","376","AO","244","AI","1","AG","1","AR","54","AM","374","AW","297","AU","61","AT","43","AZ","994","BS","1","BH","973","BF","226","BI","257",
                "BD","880","BB","1","BY","375","BE","32","BZ","501","BJ","229","BM","1","BT","975","BA","387","BW","267","BR","55","BG","359","BO","591","BL","590","BN","673","CC","61",
                "CD","243","CI","225","KH","855","CM","237","CA","1","CV","238","KY","345","CF","236","CH","41","CL","56","CN","86","CX","61","CO","57","KM","269","CG","242","CK","682","CR","506","CU","53",
                "CY","357","CZ","420","DE","49","DK","45","DJ","253","DM","1","DO","1","DZ","213","EC","593","EG","20","ER","291","EE","372","ES","34","ET","251","FM","691",
                "FK","500","FO","298","FJ","679","FI","358","FR","33","GB","44","GF","594","GA","241","GS","500","GM","220","GE","995","GH","233","GI","350","GQ","240",
                "GR","30","GG","44","GL","299","GD","1","GP","590","GU","1","GT","502",
                "GN","224","GW","245","GY","595","HT","509","HR","385","HN","504","HU","36","HK","852","IR","98","IM","44","IL","972","IO","246","IS","354",
                "IN","91","ID","62","IQ","964","IE","353","IT","39","JM","1","JP","81",
                "JO","962","JE","44","KP","850","KR","82","KZ","7","KE","254","KI","686","KW","965","KG","996",
                "KN","1","LC","1","LV","371","LB","961","LK","94","LS","266","LR","231",
                "LI","423","LT","370","LU","352","LA","856","LY","218","MO","853","MK","389","MG","261","MW","265","MY","60","MV","960","ML","223","MT","356","MH","692","MQ","596",
                "MR","222","MU","230","MX","52","MC","377","MN","976","ME","382","MP","1","MS","1","MA","212","MM","95","MF","590","MD","373",
                "MZ","258","NA","264","NR","674","NP","977","NL","31","NC","687","NZ","64","NI","505","NE","227","NG","234","NU","683","NF","672",
                "NO","47","OM","968","PK","92","PM","508","PW","680","PF","689","PA","507","PG","675","PY","595","PE","51","PH","63","PL","48","PN","872",
                "PT","351","PR","1","PS","970","QA","974","RO","40","RE","262","RS","381","RU","7","RW","250",
                "SM","378","SA","966","SN","221","SC","248","SL","232","SG","65","SK","421","SI","386","SB","677","SH","290","SD","249","SR","597","SZ","268",
                "SE","46","SV","503","ST","239","SO","252","SJ","47","SY","963","TW","886",
                "TZ","255","TL","670","TD","235","TJ","992","TH","66","TG","228","TK","690","TO","676","TT","1","TN","216","TR","90","TM","993","TC","1","TV","688",
                "UG","256","UA","380","US","1","UY","598","UZ","998",
                "VA","379","VE","58","VN","84","VG","1","VI","1","VC","1","VU","678","WS","685","WF","681","YE","967","YT","262","ZA","27","ZM","260","ZW","263"
        };
        Map<String, String> countriesMap = new HashMap<>();
        // Pair i sits at indices 2i and 2i+1, so pair 0 maps AF to 93. The loop reads 239 pairs,
        // and a country listed twice would keep its later code.
        for (int i = 0; i < 239; i++) {
            countriesMap.put(callingCodeOfcountry[i * 2], callingCodeOfcountry[i * 2 + 1]);
        }
        return countriesMap.get(countryCode);
    }

    /**
     * parentIndex 0 selects parent 1, and any other value selects parent 2. The list shows both
     * stored numbers as typed. Only the parent call buttons open it, and only when both numbers
     * are non-empty.
     */
    public void showPhoneChooser(final int parentIndex) {
        final String[] phones = new String[2];
        if (parentIndex == 0) {
            phones[0] = parent1Phone;
            phones[1] = parent1AltPhone;
        } else {
            phones[0] = parent2Phone;
            phones[1] = parent2AltPhone;
        }

        AlertDialog.Builder chooseNumber = new AlertDialog.Builder(this);
        chooseNumber.setTitle(getString(2131886286));
        chooseNumber.setItems(phones, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            // which is the position in phones, so 0 is the main number and 1 the alternative. The
            // number goes to the dialer unstripped, and no confirmation dialog is shown.
            if (which == 0) { if (parentIndex == 0) { callNumberFor(ViewStudentTablet.this, parent1Phone); } else { callNumberFor(ViewStudentTablet.this, parent2Phone); }}
            if (which == 1) { if (parentIndex == 0) { callNumberFor(ViewStudentTablet.this, parent1AltPhone); } else { callNumberFor(ViewStudentTablet.this, parent2AltPhone); }}
        }});
        chooseNumber.create().show();
    }

    /**
     * Like showPhoneMenu, but item 0 sends an SMS. The WhatsApp item is removed when hasWhatsApp
     * is false, so with only WhatsApp Business installed the menu shows just the SMS entry.
     */
    public void showSmsMenu(View view, final String number) {

        PopupMenu popup = new PopupMenu(this, view);
        String[] entries = {getString(2131887028), getString(2131887370)};
        for (int i = 0; i < 2; i++) { popup.getMenu().add(Menu.NONE, i, Menu.NONE, entries[i]); }
        if (!hasWhatsApp) {
            popup.getMenu().removeItem(1);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    // The default SMS app, if any, receives a plain-text send with the number, as
                    // passed, in the address extra.
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    final Intent sendSmsIntent = new Intent(Intent.ACTION_SEND);

                    sendSmsIntent.putExtra("address", number);
                    sendSmsIntent.setData(Uri.parse("smsto:" + number));
                    sendSmsIntent.setType("text/plain");

                    if (defaultSmsPackage != null)
                        sendSmsIntent.setPackage(defaultSmsPackage);

                    ViewStudentTablet.this.startActivity(sendSmsIntent);
                }
                if (item.getItemId() == 1) {
                    // WhatsApp the number
                    String iso = getResources().getConfiguration().locale.getCountry();
                    Intent calli = new Intent(Intent.ACTION_SEND);
                    if (hasWhatsApp) { calli.setPackage("com.whatsapp"); }
                    else if (hasWhatsAppBusiness) { calli.setPackage("com.whatsapp.w4b"); }
                    String digits = number.replaceAll("[\\D]", "");
                    String tel = digits.startsWith("0") ? digits.substring(1) : digits;
                    String whatsAppCode = prefs.getString("whatsAppCode", "");
                    calli.putExtra("jid", (whatsAppCode.equals("") ? getCountryCallingCode(iso) : whatsAppCode) + tel + "@s.whatsapp.net");
                    calli.setType("text/plain");
                    calli.putExtra(Intent.EXTRA_TEXT, "\u200e");
                    ViewStudentTablet.this.startActivity(calli);
                }
                return true;
            }});
        popup.show();
    }

    /**
     * Builds a plain-text summary with one value per line, skipping empty fields, and shares it
     * through a chooser. Each email line ends in a blank line, so the student and parent blocks
     * are separated only when that block has an email.
     */
    public void shareContactInfo() {
        String studentInfo = firstName + " " + lastName + "\n";
        // Example: for Ana Lee with phone 555 0102 and no other data, the text is "Ana Lee",
        // newline, "555 0102", newline.
        if (!preferredName.equals("")) { studentInfo = studentInfo + getString(2131886617) + ": " + preferredName + "\n"; }
        if (!studentPhone.equals("")) studentInfo = studentInfo + studentPhone + "\n";
        if (!studentEmail.equals("")) studentInfo = studentInfo + studentEmail + "\n\n";

        // The parent label string is joined to the name with no separator, so any spacing must
        // already be in the string resource.
        if (!parent1Name.equals("")) studentInfo = studentInfo + getString(2131886917) + parent1Name + "\n";
        if (!parent1Phone.equals("")) studentInfo = studentInfo + parent1Phone + "\n";
        if (!parent1AltPhone.equals("")) studentInfo = studentInfo + parent1AltPhone + "\n";
        if (!parent1Email.equals("")) studentInfo = studentInfo + parent1Email + "\n\n";

        if (!parent2Name.equals("")) studentInfo = studentInfo + getString(2131886918) + parent2Name + "\n";
        if (!parent2Phone.equals("")) studentInfo = studentInfo + parent2Phone + "\n";
        if (!parent2AltPhone.equals("")) studentInfo = studentInfo + parent2AltPhone + "\n";
        if (!parent2Email.equals("")) studentInfo = studentInfo + parent2Email + "\n\n";

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The subject uses a fixed English prefix followed by the student's full name.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Data for " + firstName + " " + lastName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, studentInfo);
        startActivity(Intent.createChooser(shareIntent, getString(2131887184)));
    }

    /**
     * Shows a title and message with one positive button that only dismisses. dialNumber uses it
     * when no dialer is available.
     */
    public void showMessageDialog(String title, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton(getString(2131886434), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Adds a full-screen tinted layer over the content with addContentView. A tap hides it with
     * GONE rather than removing it, so each later call adds another layer on top. helpVisible,
     * checked in onOptionsItemSelected, blocks a second layer while one is visible.
     */
    public void showHelpOverlay() {
        helpVisible = true;

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        helpOverlay = new LinearLayout(this);
        helpOverlay.setOrientation(LinearLayout.VERTICAL);
        helpOverlay.setBackgroundColor(getResources().getColor(2131099678));
        helpOverlay.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            helpOverlay.setVisibility(View.GONE);
            helpVisible = false;
        }});

        int tenDp = (int) (displayScale * 10);
        TextView helpView = new TextView(this);
        helpView.setText(getString(2131887360));
        helpView.setTextColor(Color.WHITE);
        // Below 500 dp the text gets 20 dp side padding and 50 dp top padding. Wider screens get a
        // fifth of the screen width on each side and 80 dp at the top. The text size is 16 in both
        // cases.
        if (dpWidth < 500) {
            helpView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            helpView.setPadding(2 * tenDp, paddingUnit * 10, 2 * tenDp, tenDp);
        } else {
            helpView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            helpView.setPadding(screenWidth / 5, paddingUnit * 16, screenWidth / 5, tenDp);
        }
        helpOverlay.addView(helpView);
        addContentView(helpOverlay, parms);
    }

    /**
     * Enables or disables each action button and tints its icon and label to match the loaded
     * data: grey 160,160,160 when the field is empty, a theme colour otherwise. It must run after
     * buildContactButtons and loadStudentFields, and again on every student change, or the
     * previous student's states would remain.
     */
    public void updateButtonStates() {
        int disabledColor = Color.rgb(160, 160, 160);

        // reset whether the buttons are active and their color for the student buttons
        if (studentPhone.equals("")) {
            studentCallButton.setEnabled(false);
            studentCallIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            studentCallLabel.setTextColor(disabledColor);
            studentSmsButton.setEnabled(false);
            studentSmsIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            studentSmsLabel.setTextColor(disabledColor);
        } else {
            studentCallButton.setEnabled(true);
            studentSmsButton.setEnabled(true);
            // MULTIPLY tints the icon by multiplying its pixels by the colour, so white areas take
            // the colour and transparent areas stay clear.
            studentCallIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            studentCallLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
            studentSmsIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            studentSmsLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        }

        if (studentEmail.equals("")) {
            studentEmailButton.setEnabled(false);
            studentEmailIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            studentEmailLabel.setTextColor(disabledColor);
        } else {
            studentEmailButton.setEnabled(true);
            studentEmailIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            studentEmailLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        }

        if (studentAddress.equals("")) {
            studentMapButton.setEnabled(false);
            studentMapIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            studentMapLabel.setTextColor(disabledColor);
        } else {
            studentMapButton.setEnabled(true);
            studentMapIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            studentMapLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        }

        // reset whether the buttons are active and their color for the parent 1 buttons
        if (parent1Phone.equals("") && parent1AltPhone.equals("")) {
            parent1CallButton.setEnabled(false);
            parent1CallIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            parent1CallLabel.setTextColor(disabledColor);
            parent1SmsButton.setEnabled(false);
            parent1SmsIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            parent1SmsLabel.setTextColor(disabledColor);
        } else {
            parent1CallButton.setEnabled(true);
            parent1SmsButton.setEnabled(true);
            parent1CallIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            parent1CallLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
            parent1SmsIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            parent1SmsLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        }

        if (parent1Email.equals("")) {
            parent1EmailButton.setEnabled(false);
            parent1EmailIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            parent1EmailLabel.setTextColor(disabledColor);
        } else {
            parent1EmailButton.setEnabled(true);
            parent1EmailIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            parent1EmailLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        }

        // reset whether the buttons are active and their color for the parent 2 buttons
        if (parent2Phone.equals("") && parent2AltPhone.equals("")) {
            parent2CallButton.setEnabled(false);
            parent2CallIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            parent2CallLabel.setTextColor(disabledColor);
            parent2SmsButton.setEnabled(false);
            parent2SmsIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            parent2SmsLabel.setTextColor(disabledColor);
        } else {
            parent2CallButton.setEnabled(true);
            parent2SmsButton.setEnabled(true);
            parent2CallIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            parent2CallLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
            parent2SmsIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            parent2SmsLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        }

        if (parent2Email.equals("")) {
            parent2EmailButton.setEnabled(false);
            parent2EmailIcon.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
            parent2EmailLabel.setTextColor(disabledColor);
        } else {
            parent2EmailButton.setEnabled(true);
            parent2EmailIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            parent2EmailLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
        }
    }

    /**
     * Reads the record stored under year + currentYear + studentString, splits it on commas, and
     * copies entries 1 to 29 into the string fields; entry 0 is skipped. It then writes the values
     * into the views, so it runs only after onCreate has built them. A stored record needs at
     * least 27 entries for the fixed indexes to be read.
     */
    public void loadStudentFields() {
        // The default record, used when nothing is stored, ends in a space so that String.split
        // keeps the empty fields before it instead of dropping them as trailing empties.
        studentRecord = prefs.getString("year" + currentYear + studentString, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
        String[] names = studentRecord.split(",");
        firstName = names[1]; lastName = names[2]; preferredName = names[3]; studentFieldE = names[4]; studentFieldF = names[5]; studentFieldG = names[6];
        // Commas inside the address are stored as !* so they do not split the record, and replace
        // turns them back; for example, 1 Main St!* Springfield becomes 1 Main St, Springfield.
        studentPhone = names[7]; studentEmail = names[8]; studentAddress = names[9].replace("!*", ","); studentNumber = names[10]; studentFieldA = names[11];
        studentFieldB = names[12]; studentFieldC = names[13]; studentFieldD = names[14]; parent1Name = names[15];
        parent1Phone = names[16]; parent1AltPhone = names[17]; parent1Email = names[18]; studentCategory = names[19]; studentStatus = names[20];
        parent2Name = names[21]; parent2Phone = names[22]; parent2AltPhone = names[23]; parent2Email = names[24];
        // Records too short to hold the custom values or the birth date leave those fields as
        // empty strings.
        studentRemark = names[25]; studentComment = names[26]; if (names.length > 28) { customValue1 = names[27]; } else { customValue1 = ""; }
        if (names.length > 29) { customValue2 = names[28]; } else { customValue2 = ""; }
        if (names.length > 30) { birthDate = names[29]; } else { birthDate = ""; }

        nicknameField.setText(preferredName);
        // Phone numbers are shown formatted for the device's country, while the raw values stay in
        // the fields for dialing, messaging and sharing.
        studentPhoneField.setText(PhoneNumberUtils.formatNumber(studentPhone, Locale.getDefault().getCountry()));
        studentEmailField.setText(studentEmail);
        studentNumberValueField.setText(studentNumber);
        studentMapField.setText(studentAddress);

        if (birthDate.equals("")) { birthdayValueField.setText("");
        } else {
            // Birth dates are stored as yyyy-MM-dd and shown as d MMM yyyy, so 2012-03-07 becomes
            // 7 Mar 2012 in an English locale. A value that fails to parse shows blank.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date bd = df.parse(birthDate);
                DateFormat displayFormat = new SimpleDateFormat("d MMM yyyy");
                birthdayValueField.setText(displayFormat.format(bd));
            } catch (Exception ex) {
                birthdayValueField.setText("");
            }
        }
        customValue1Field.setText(customValue1);
        customValue2Field.setText(customValue2);

        // The parent label string and the name are joined with a dash, so an empty name still
        // shows the label.
        parent1NameField.setText("  " + getString(2131886917) + " - " + parent1Name);
        parent1PhoneField.setText(PhoneNumberUtils.formatNumber(parent1Phone, Locale.getDefault().getCountry()));
        parent1AltPhoneField.setText(PhoneNumberUtils.formatNumber(parent1AltPhone, Locale.getDefault().getCountry()));
        parent1EmailField.setText(parent1Email);

        parent2NameField.setText("  " + getString(2131886918) + " - " + parent2Name);
        parent2PhoneField.setText(PhoneNumberUtils.formatNumber(parent2Phone, Locale.getDefault().getCountry()));
        parent2AltPhoneField.setText(PhoneNumberUtils.formatNumber(parent2AltPhone, Locale.getDefault().getCountry()));
        parent2EmailField.setText(parent2Email);
    }

    /**
     * Empties every container and re-adds only the rows and cards whose data is non-empty, in
     * display order. Emptying first is required because a view can have only one parent, and
     * addView throws if it is still attached. It also drops the cards of the previous student.
     * This must follow loadStudentFields, since every choice reads the loaded strings.
     */
    public void rebuildLayout() {

        // first get the photoview and image sorted
        updateStudentPhoto();

        // remove all views so we can put them back in the right sequence
        contentColumn.removeAllViews();
        extraDetailsCard.removeAllViews();
        studentContactCard.removeAllViews();
        parent1Card.removeAllViews();
        parent2Card.removeAllViews();
        detailsColumn.removeAllViews();
        scrollView.removeAllViews();

        // Above 800 dp, contentRow holds the photo container at a third of the width and the
        // scrolling details beside it. For example, 1600 px at scale 1.5 is 1066 dp, giving a 533
        // px photo column and 1066 px of details.
        if (dpWidth > 800) {
            // wide screens: photo on the left, scrolling details on the right
            contentRow.removeAllViews();
            fallbackScroll.removeAllViews();
            detailsColumn.addView(spacerTop);
            // The photo container's height is replaced by MATCH_PARENT here, so it fills the row
            // beside the details.
            photoContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT));
            contentRow.addView(photoContainer);

            scrollView.addView(contentColumn);
            contentRow.addView(scrollView);

            // The contact card always gets the action row, then only the rows with data. The card
            // itself is attached only if at least one of phone, email or address is set.
            studentContactCard.addView(studentActionRow);
            if (!studentPhone.equals("")) studentContactCard.addView(studentPhoneRow);
            if (!studentEmail.equals("")) studentContactCard.addView(studentEmailRow);
            if (!studentAddress.equals("")) studentContactCard.addView(studentMapRow);
            if (!studentPhone.equals("") || !studentEmail.equals("") || !studentAddress.equals(""))
                detailsColumn.addView(studentContactCard);

            // Label and value are added as a pair, so a label never appears without its value.
            if (!birthDate.equals("")) { extraDetailsCard.addView(birthdayLabelField); extraDetailsCard.addView(birthdayValueField); }
            if (!customValue1.equals("")) { extraDetailsCard.addView(customLabel1Field); extraDetailsCard.addView(customValue1Field); }
            if (!customValue2.equals("")) { extraDetailsCard.addView(customLabel2Field); extraDetailsCard.addView(customValue2Field); }
            if (!studentNumber.equals("")) { extraDetailsCard.addView(studentNumberLabelField); extraDetailsCard.addView(studentNumberValueField); }
            if (!studentNumber.equals("") || !customValue1.equals("") || !customValue2.equals("") || !birthDate.equals("")) {
                detailsColumn.addView(spacerExtra);
                detailsColumn.addView(extraDetailsCard);
            }
            // A parent card appears when any of that parent's four fields is set. Each row below
            // depends on one of those same fields, so a row is never added to a card that stays
            // detached.
            if (!parent1Name.equals("") || !parent1Phone.equals("") || !parent1AltPhone.equals("") || !parent1Email.equals("")) {
                detailsColumn.addView(spacerParent1);
                detailsColumn.addView(parent1Card);
                parent1Card.addView(parent1ActionRow);
                parent1Card.addView(parent1NameView);
            }
            if (!parent1Phone.equals("")) parent1Card.addView(parent1PhoneRow);
            if (!parent1AltPhone.equals("")) parent1Card.addView(parent1AltPhoneRow);
            if (!parent1Email.equals("")) parent1Card.addView(parent1EmailRow);

            if (!parent2Name.equals("") || !parent2Phone.equals("") || !parent2AltPhone.equals("") || !parent2Email.equals("")) {
                detailsColumn.addView(spacerParent2);
                detailsColumn.addView(parent2Card);
                parent2Card.addView(parent2ActionRow);
                parent2Card.addView(parent2NameView);
            }
            if (!parent2Phone.equals("")) parent2Card.addView(parent2PhoneRow);
            if (!parent2AltPhone.equals("")) parent2Card.addView(parent2AltPhoneRow);
            if (!parent2Email.equals("")) parent2Card.addView(parent2EmailRow);
            detailsColumn.addView(spacerBottom);

            contentColumn.addView(detailsColumn);

            detailsColumn.setGravity(Gravity.CENTER_HORIZONTAL);
            studentContactCard.setGravity(Gravity.CENTER_HORIZONTAL);
            // The details column takes two thirds of the screen width, next to the photo column's
            // third.
            detailsColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 3, LinearLayout.LayoutParams.MATCH_PARENT));

        } else {
            // narrow screens: photo above the details in a single column
            detailsColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            // Single column: contentRow, which fallbackScroll still holds from onCreate, now
            // contains contentColumn, so fallbackScroll scrolls the photo and details together.
            contentRow.removeAllViews();
            contentRow.addView(contentColumn);

            // The photo container goes first in the column, so in this layout it scrolls away
            // above the cards.
            detailsColumn.addView(photoContainer);
            detailsColumn.addView(spacerTop);
            studentContactCard.addView(studentActionRow);
            if (!studentPhone.equals("")) studentContactCard.addView(studentPhoneRow);
            if (!studentEmail.equals("")) studentContactCard.addView(studentEmailRow);
            if (!studentAddress.equals("")) studentContactCard.addView(studentMapRow);

            if (!birthDate.equals("")) { extraDetailsCard.addView(birthdayLabelField); extraDetailsCard.addView(birthdayValueField); }
            if (!customValue1.equals("")) { extraDetailsCard.addView(customLabel1Field); extraDetailsCard.addView(customValue1Field); }
            if (!customValue2.equals("")) { extraDetailsCard.addView(customLabel2Field); extraDetailsCard.addView(customValue2Field); }
            if (!studentNumber.equals("")) { extraDetailsCard.addView(studentNumberLabelField); extraDetailsCard.addView(studentNumberValueField); }

            // The contact card is attached only after both cards are filled, but the attach order
            // still gives contact card, extra details, parent 1, parent 2.
            if (!studentPhone.equals("") || !studentEmail.equals("") || !studentAddress.equals(""))
                detailsColumn.addView(studentContactCard);

            if (!studentNumber.equals("") || !customValue1.equals("") || !customValue2.equals("") || !birthDate.equals("")) {
                detailsColumn.addView(spacerExtra);
                detailsColumn.addView(extraDetailsCard);
            }

            if (!parent1Name.equals("") || !parent1Phone.equals("") || !parent1AltPhone.equals("") || !parent1Email.equals("")) {
                detailsColumn.addView(spacerParent1);
                detailsColumn.addView(parent1Card);
                parent1Card.addView(parent1ActionRow);
                parent1Card.addView(parent1NameView);
            }
            if (!parent1Phone.equals("")) parent1Card.addView(parent1PhoneRow);
            if (!parent1AltPhone.equals("")) parent1Card.addView(parent1AltPhoneRow);
            if (!parent1Email.equals("")) parent1Card.addView(parent1EmailRow);

            if (!parent2Name.equals("") || !parent2Phone.equals("") || !parent2AltPhone.equals("") || !parent2Email.equals("")) {
                detailsColumn.addView(spacerParent2);
                detailsColumn.addView(parent2Card);
                parent2Card.addView(parent2ActionRow);
                parent2Card.addView(parent2NameView);
            }
            if (!parent2Phone.equals("")) parent2Card.addView(parent2PhoneRow);
            if (!parent2AltPhone.equals("")) parent2Card.addView(parent2AltPhoneRow);
            if (!parent2Email.equals("")) parent2Card.addView(parent2EmailRow);
            detailsColumn.addView(spacerBottom);
            contentColumn.addView(detailsColumn);
        }
    }

    /**
     * In view mode, reads the class list stored under classStudentNames plus a key packing year,
     * term and class; year 3, term 2, class 5 gives 30205. Entry 0 is skipped, and each student
     * takes four entries: first name, last name, tag and status. In other modes nothing is read
     * and studentCount keeps its value.
     */
    public void loadStudentList() {
        if (mode.equals("view")) {
            int classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
            String[] names = prefs.getString("classStudentNames" + classKey, " , ").split(",");
            // Two entries that are not students are removed before dividing by four: ten entries
            // give two students, and the default of one comma splits into two entries and zero
            // students.
            studentCount = (names.length - 2) / 4;
            for (int i = 0; i < studentCount; i++) {
                int base = i * 4;
                firstNames[i] = names[base + 1];
                lastNames[i] = names[base + 2];
                studentTags[i] = names[base + 3];
                studentStatuses[i] = names[base + 4];
                // The key joins first name, last name and tag with nothing between them, matching
                // the form studentString uses.
                studentKeys[i] = names[base + 1] + names[base + 2] + names[base + 3];
            }
        }
        // Asks for a fresh options menu, so onPrepareOptionsMenu runs again.
        invalidateOptionsMenu();
    }

    /**
     * Shows the student's photo as a circle if a file named after the names exists in the app's
     * external Photos folder. Otherwise it shows a grey circle with up to two initials over it.
     * photoFound is true whenever the file exists, even if loading it then fails.
     */
    public void updateStudentPhoto() {
        photoFound = false;
        // Characters not allowed in file names (backslash, slash, ?, :, quote, *, >, < and |)
        // become hyphens, so O/Neil maps to O-Neil. A photo saved under any other form of the
        // names is not found.
        String safeFirstName = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
        String safeLastName = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
        String safePreferredName = preferredName.replaceAll("[\\\\/?:\"*><|]", "-");

        // grey placeholder shown behind the initials when there is no photo
        Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
        // The placeholder is a photoSizePx square filled with grey. Drawing the transparent
        // drawable over it leaves it grey.
        Bitmap bitmap = Bitmap.createBitmap(photoSizePx, photoSizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(150, 150, 150));
        placeholder.setBounds(0, 0, photoSizePx, photoSizePx);
        placeholder.draw(canvas);

        String initials;
        // Initials take the first character of each non-empty name: Ana Lee gives AL, and an empty
        // first name gives just L.
        if (firstName.length() > 0) {
            initials = firstName.substring(0, 1);
        } else {
            initials = "";
        }
        if (lastName.length() > 0) {
            initials = initials + lastName.substring(0, 1);
        }

        // Ana, Lee and preferred name Annie give Photos/Ana_Lee_Annie.jpg. An empty preferred name
        // still leaves the last underscore, giving Ana_Lee_.jpg.
        String photoPath = getExternalFilesDir(null) + "/Photos/" + safeFirstName + "_" + safeLastName + "_" + safePreferredName + ".jpg";
        if (new File(photoPath).exists()) {
            photoFound = true;
            try {
                Bitmap source = new BitmapDrawable(getResources(), photoPath).getBitmap();
                // extractThumbnail scales and centre-crops the image to a photoSizePx square
                // before it is made circular.
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(source, photoSizePx, photoSizePx);
                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), thumbnail);
                rounded.setCircular(true);
                photoView.setImageDrawable(rounded);
                // The initials view sits over the photo in the same frame, so it is cleared when a
                // photo is shown.
                initialsField.setText("");
            } catch (Exception ex) {
                // Any exception while decoding or scaling the file falls back to the grey circle
                // with initials.
                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                rounded.setCircular(true);
                photoView.setImageDrawable(rounded);
                initialsField.setText(initials);
            }
        } else {
            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            rounded.setCircular(true);
            photoView.setImageDrawable(rounded);
            initialsField.setText(initials);
        }
    }

    /**
     * Handles the result of EditStudent, started with request code 1000. The edited studentString
     * replaces the current one and the full load sequence runs. Other requests, or a result that
     * is not OK, change nothing here. onResume runs after this callback and repeats the sequence
     * with the new key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // data is read without a null check, so an OK result must carry an intent with the
            // studentString extra.
            studentString = data.getStringExtra("studentString");
            loadStudentList();
            loadStudentFields();
            rebuildLayout();
            updateButtonStates();
            nameField.setText(firstName + " " + lastName);
            nicknameField.setText(preferredName);
        }
    }

    /**
     * Builds the whole view tree in code from the launch extras and the screen size, then calls
     * buildContactButtons, sets the content view and loads the first student. The extras are read
     * without null checks, and deviceType and mode are compared with equals, so both must be
     * present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // getApplicationInfo throws NameNotFoundException when the package is not installed, and
        // that exception is the only thing that sets the flag to false.
        try {
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            hasWhatsApp = true;
        } catch (PackageManager.NameNotFoundException ex) {
            hasWhatsApp = false;
        }
        try {
            getPackageManager().getApplicationInfo("com.whatsapp.w4b", 0);
            hasWhatsAppBusiness = true;
        } catch (PackageManager.NameNotFoundException ex) {
            hasWhatsAppBusiness = false;
        }
        TypedValue selectableBackground = new TypedValue();
        // Resolves the theme's selectable background once. Its resourceId is reused for every row
        // and text view that shows touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        Bundle extras = getIntent().getExtras();
        selectedStudent = extras.getInt("i");
        displayScale = extras.getFloat("scale");
        baseTextSize = 13;
        deviceType = extras.getString("deviceType");
        currentYear = extras.getInt("currentYear");
        studentString = extras.getString("studentString");
        mode = extras.getString("mode");
        // Only view mode supplies term, class and class name. In other modes the toolbar title is
        // null and no class list is loaded.
        if (mode.equals("view")) {
            currentTerm = extras.getInt("currentTerm");
            currentClass = extras.getInt("currentClass");
            className = extras.getString("className");
        }
        // Only the two tablet device types may rotate; every other device type is locked to
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        paddingUnit = (int) (displayScale * 5);

        // figure out what kind of screen we are working on: dpWidth is in dp
        Point size = new Point();
        // getSize gives the usable window size in pixels, and dividing by displayScale gives dp,
        // truncated. For example, 1080 px at 2.625 is 411 dp. 1600 px at 2.0 is exactly 800 dp,
        // which counts as narrow because the layout tests use greater than 800.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        dpWidth = (int) (screenWidth / displayScale);

        fallbackScroll = new ScrollView(this);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // fillViewport stretches short content to the full height of the scroll view.
        scrollView.setFillViewport(true);
        scrollView.setScrollbarFadingEnabled(true);

        contentRow = new LinearLayout(this);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        rootColumn = new LinearLayout(this);
        rootColumn.setOrientation(LinearLayout.VERTICAL);
        rootColumn.setBackgroundColor(ContextCompat.getColor(this, 2131099742));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(className);
        rootColumn.addView(toolbar);

        // dark status bar icons when the light theme is active
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, 2131099742));

        contentColumn = new LinearLayout(this);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Only screens wider than 900 dp give the content column a raised shadow.
        if (dpWidth > 900) {
            contentColumn.setElevation(8);
        }

        int cardWidth;
        // Cards take half the screen above 800 dp, 90 percent above 450 dp, and 95 percent
        // otherwise; a 1080 px screen at 411 dp gives 1026 px. The same test decides where
        // contentRow goes: straight into the root column when wide, inside fallbackScroll
        // otherwise.
        if (dpWidth > 800) {
            cardWidth = (int) (screenWidth * 0.5);
            rootColumn.addView(contentRow);
        } else {
            cardWidth = (int) (dpWidth > 450 ? screenWidth * 0.9 : screenWidth * 0.95);
            fallbackScroll.addView(contentRow);
            rootColumn.addView(fallbackScroll);
        }

        PorterDuff.Mode multiply = PorterDuff.Mode.MULTIPLY;

        extraDetailsCard = new LinearLayout(this);
        extraDetailsCard.setOrientation(LinearLayout.VERTICAL);
        extraDetailsCard.setBackgroundResource(2131231092);
        // The card shape is tinted with MULTIPLY through its background drawable, so the shape
        // keeps its outline and takes the colour.
        extraDetailsCard.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), multiply);
        extraDetailsCard.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        extraDetailsCard.setElevation(5);
        extraDetailsCard.setClipToPadding(false);
        extraDetailsCard.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

        studentContactCard = new LinearLayout(this);
        studentContactCard.setOrientation(LinearLayout.VERTICAL);
        studentContactCard.setBackgroundResource(2131231092);
        studentContactCard.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), multiply);
        studentContactCard.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        studentContactCard.setElevation(5);
        studentContactCard.setClipToPadding(false);
        studentContactCard.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

        parent1Card = new LinearLayout(this);
        parent1Card.setOrientation(LinearLayout.VERTICAL);
        parent1Card.setBackgroundResource(2131231092);
        parent1Card.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), multiply);
        parent1Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent1Card.setElevation(5);
        parent1Card.setClipToPadding(false);
        parent1Card.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

        parent2Card = new LinearLayout(this);
        parent2Card.setOrientation(LinearLayout.VERTICAL);
        parent2Card.setBackgroundResource(2131231092);
        parent2Card.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), multiply);
        parent2Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent2Card.setElevation(5);
        parent2Card.setClipToPadding(false);
        parent2Card.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

        int tenDp = (int) (displayScale * 10);
        // Above 600 dp, the uniform padding set above is replaced by 10 dp at the sides and 20 dp
        // at top and bottom.
        if (dpWidth > 600) {
            extraDetailsCard.setPadding(tenDp, tenDp * 2, tenDp, tenDp * 2);
            studentContactCard.setPadding(tenDp, tenDp * 2, tenDp, tenDp * 2);
            parent1Card.setPadding(tenDp, tenDp * 2, tenDp, tenDp * 2);
            parent2Card.setPadding(tenDp, tenDp * 2, tenDp, tenDp * 2);
        }

        detailsColumn = new LinearLayout(this);
        detailsColumn.setOrientation(LinearLayout.VERTICAL);
        detailsColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        detailsColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // SET THE LAYOUT CONSTANTS - widths of the labels and fields depend on the screen size
        int labelWidth;
        int halfWidth;
        int valueWidth;
        int nameWidth;
        int phoneWidth;
        int typeLabelWidth;
        int wideFieldWidth;
        // Below 900 dp, widths are fractions of 90 percent of the screen; above, fractions of the
        // full width. Adding 0.5 before the int cast rounds to the nearest pixel: labelWidth for
        // 1080 px at 2.625 is 972 - 131.25 + 0.5 = 841.25, so 841.
        if (dpWidth < 900) {
            labelWidth = (int) (screenWidth * 0.9 - displayScale * 50 + 0.5);
            wideFieldWidth = (int) (screenWidth * 0.9);
            halfWidth = (int) (screenWidth * 0.9 / 2.0);
            valueWidth = (int) (screenWidth * 0.9 * 2.0 / 3.0 + 0.5);
            typeLabelWidth = (int) (screenWidth * 0.9 * 2.0 / 9.0 + 0.5);
            nameWidth = (int) (screenWidth * 0.9 * 2.0 / 3.0 + displayScale * 50 + 0.5);
            phoneWidth = (int) (screenWidth * 0.9 * 4.0 / 9.0 + 0.5);
        } else {
            // screenWidth / 2 is integer division done before the float conversion, so an odd
            // width loses the half pixel; 1601 gives 800.
            float halfScreen = screenWidth / 2;
            labelWidth = (int) (halfScreen - displayScale * 50 + 0.5F);
            wideFieldWidth = screenWidth * 2 / 3;
            halfWidth = screenWidth / 3;
            phoneWidth = (int) (screenWidth / 6 + displayScale * 50 + 0.5F);
            typeLabelWidth = (int) (screenWidth / 6 + 0.5F);
            valueWidth = (int) (screenWidth / 3 + 0.5F);
            nameWidth = (int) (screenWidth / 3 + displayScale * 50 + 0.5F);
        }
        int rowHeight = (int) (30 * displayScale + 0.5F);
        int labelHeight = (int) (40 * displayScale + 0.5F);
        int iconPadding = (int) (2 * displayScale + 0.5F);
        int initialsTextSize;
        // Smaller screens get a 120 dp photo with 40 dp initials, and wider ones a 150 dp photo
        // with 25 dp initials.
        if (dpWidth < 900) {
            photoSizePx = (int) (displayScale * 120);
            initialsTextSize = 40;
        } else {
            photoSizePx = (int) (displayScale * 150);
            initialsTextSize = 25;
        }
        photoFrameSize = photoSizePx;

        /*---------------------------------------------------------------------------------------
         * PHOTO: photo or student initials, with the name header below
         *---------------------------------------------------------------------------------------*/
        photoFrame = new FrameLayout(this);
        photoFrame.setLayoutParams(new LinearLayout.LayoutParams(photoSizePx, photoFrameSize));
        // The photo container is twice the photo height, leaving room for the name header below
        // the photo.
        int photoContainerHeight = photoSizePx * 2;
        photoContainer = new LinearLayout(this);
        photoContainer.setOrientation(LinearLayout.VERTICAL);
        photoContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, photoContainerHeight));
        photoContainer.setGravity(Gravity.CENTER);
        photoContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099749));
        photoView = new ImageView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        initialsField = new TextView(this);
        initialsField.setTextColor(Color.WHITE);
        initialsField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, initialsTextSize);
        initialsField.setGravity(Gravity.CENTER);
        initialsField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        photoFrame.addView(photoView);
        photoFrame.addView(initialsField);

        // The message icon next to the student phone sends an SMS with an smsto: URI of digits
        // only when neither WhatsApp app is installed; otherwise it opens showSmsMenu anchored on
        // this icon.
        final ImageView studentMessageIcon = new ImageView(this);
        studentMessageIcon.setImageResource(2131231085);
        studentMessageIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), multiply);
        studentMessageIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        studentMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.putExtra("address", studentPhone);
                    intent.setData(Uri.parse("smsto:" + studentPhone.replaceAll("[\\D]", "")));
                    if (defaultSmsPackage != null) {
                        intent.setPackage(defaultSmsPackage);
                    }
                    startActivity(intent);
                } else {
                    showSmsMenu(studentMessageIcon, studentPhone);
                }
            }
        });

        ImageView studentEmailRowIcon = new ImageView(this);
        studentEmailRowIcon.setImageResource(2131231042);
        studentEmailRowIcon.setColorFilter(iconColor, multiply);
        studentEmailRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        ImageView studentPhoneRowIcon = new ImageView(this);
        studentPhoneRowIcon.setImageResource(2131231073);
        studentPhoneRowIcon.setColorFilter(iconColor, multiply);
        studentPhoneRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setOrientation(LinearLayout.VERTICAL);
        nameLayout.setGravity(Gravity.CENTER);
        nameLayout.setPadding(0, paddingUnit * 3, 0, 0);
        int smallPadding = (int) (5 * displayScale);
        nameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        nameHeader = new LinearLayout(this);
        nameHeader.setOrientation(LinearLayout.VERTICAL);
        nameHeader.setGravity(Gravity.CENTER);
        nameHeader.setLayoutParams(new LinearLayout.LayoutParams((int) (displayScale * 280), LinearLayout.LayoutParams.WRAP_CONTENT));
        nameHeader.setBackgroundResource(selectableBackground.resourceId);
        // The name header is clickable only in view mode, because only then has loadStudentList
        // filled the class list that the popup shows.
        if (mode.equals("view")) {
            // in view mode the name opens a list of the other students in the class
            nameHeader.setClickable(true);
            nameHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nameField is the anchor, so the popup opens at the name itself.
                    selectStudentPopup(nameField);
                }
            });
        } else {
            nameHeader.setClickable(false);
        }
        nameLayout.addView(nameHeader);

        nameField = new TextView(this);
        nameField.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 10);
        // The name uses the accent colour only when it opens the picker, which marks it as
        // clickable.
        if (mode.equals("view")) {
            nameField.setTextColor(ContextCompat.getColor(this, 2131099755));
        } else {
            nameField.setTextColor(ContextCompat.getColor(this, 2131099762));
        }
        nameField.setPadding(smallPadding, 0, smallPadding, 0);
        // The name may wrap onto several lines and is cut with an ellipsis at the end only when it
        // runs out of room.
        nameField.setSingleLine(false);
        nameField.setEllipsize(TextUtils.TruncateAt.END);
        nameField.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        nicknameField = new TextView(this);
        nicknameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 4);
        nicknameField.setTextColor(ContextCompat.getColor(this, 2131099763));
        nicknameField.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        nicknameField.setPadding(smallPadding, 0, smallPadding, smallPadding * 3);
        nameHeader.addView(nameField);
        nameHeader.addView(nicknameField);

        LinearLayout photoColumn = new LinearLayout(this);
        photoColumn.setOrientation(LinearLayout.VERTICAL);
        photoColumn.setGravity(Gravity.CENTER);
        photoColumn.addView(photoFrame);
        photoColumn.addView(nameLayout);
        photoContainer.addView(photoColumn);

        /*---------------------------------------------------------------------------------------
         * STUDENT DETAILS
         *---------------------------------------------------------------------------------------*/
        birthdayLabelField = new TextView(this);
        // Labels share labelWidth, which leaves about 50 dp of the card free for the card's
        // padding.
        birthdayLabelField.setWidth(labelWidth);
        birthdayLabelField.setText(getString(2131886377));
        birthdayLabelField.setTextSize(baseTextSize);
        birthdayLabelField.setTextColor(ContextCompat.getColor(this, 2131099762));
        birthdayLabelField.setHeight(labelHeight);
        birthdayLabelField.setPadding(smallPadding, 0, 0, 0);
        birthdayLabelField.setGravity(Gravity.BOTTOM);

        birthdayValueField = new TextView(this);
        birthdayValueField.setTextSize(baseTextSize + 4);
        birthdayValueField.setTextColor(ContextCompat.getColor(this, 2131099762));
        birthdayValueField.setWidth(valueWidth);
        birthdayValueField.setPadding(smallPadding + paddingUnit, 0, 0, paddingUnit * 2);

        studentPhoneRow = new LinearLayout(this);
        studentPhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        studentPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        studentPhoneRow.setPadding(0, paddingUnit, 0, paddingUnit);
        studentPhoneRow.setGravity(Gravity.CENTER_VERTICAL);

        studentPhoneField = new TextView(this);
        studentPhoneField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        studentPhoneField.setWidth(valueWidth);
        studentPhoneField.setHeight(rowHeight);
        studentPhoneField.setGravity(Gravity.CENTER_VERTICAL);
        studentPhoneField.setTextColor(ContextCompat.getColor(this, 2131099762));
        studentPhoneField.setPadding(smallPadding, 0, 0, 0);
        studentPhoneField.setClickable(true);
        studentPhoneField.setBackgroundResource(selectableBackground.resourceId);
        // This checks both WhatsApp flags, so WhatsApp Business alone also opens the menu, unlike
        // the student call button, which checks only hasWhatsApp.
        studentPhoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    showDialDialog(firstName + " " + lastName, studentPhone.replaceAll("[\\D]", ""), studentPhoneField);
                } else {
                    showPhoneMenu(v, studentPhone.replaceAll("[\\D]", ""));
                }
            }
        });
        studentPhoneRow.addView(studentPhoneRowIcon);
        studentPhoneRow.addView(studentPhoneField);
        // The row holds a phone icon, the formatted number, then the message icon, left to right.
        studentPhoneRow.addView(studentMessageIcon);

        studentEmailRow = new LinearLayout(this);
        studentEmailRow.setOrientation(LinearLayout.HORIZONTAL);
        studentEmailRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        studentEmailRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        studentEmailRow.setBackgroundResource(selectableBackground.resourceId);
        studentEmailRow.setPadding(0, paddingUnit, 0, paddingUnit);
        // The whole email row takes the tap, and the field inside is not clickable, so touches on
        // the text fall through to the row.
        studentEmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFor(ViewStudentTablet.this, firstName + " " + lastName, studentEmail);
            }
        });

        studentEmailField = new TextView(this);
        studentEmailField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        studentEmailField.setHeight(rowHeight);
        studentEmailField.setTextColor(ContextCompat.getColor(this, 2131099762));
        studentEmailField.setSingleLine(true);
        studentEmailField.setPadding(smallPadding, 0, 0, 0);
        studentEmailField.setGravity(Gravity.START);
        studentEmailField.setClickable(false);
        studentEmailRow.addView(studentEmailRowIcon);
        studentEmailRow.addView(studentEmailField);

        studentMapRow = new LinearLayout(this);
        studentMapRow.setOrientation(LinearLayout.HORIZONTAL);
        studentMapRow.setGravity(Gravity.CENTER_VERTICAL);
        studentMapRow.setClickable(true);
        studentMapRow.setBackgroundResource(selectableBackground.resourceId);

        studentMapField = new TextView(this);
        // The address may take two lines, and the field is two row heights tall to fit them.
        studentMapField.setMaxLines(2);
        studentMapField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        studentMapField.setTextColor(ContextCompat.getColor(this, 2131099762));
        studentMapField.setWidth(valueWidth);
        studentMapField.setHeight(rowHeight * 2);
        studentMapField.setGravity(Gravity.CENTER_VERTICAL);
        studentMapField.setPadding(smallPadding, 0, 0, 0);

        ImageView studentMapRowIcon = new ImageView(this);
        studentMapRowIcon.setImageResource(2131231049);
        studentMapRowIcon.setColorFilter(iconColor, multiply);
        studentMapRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        studentMapRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception while starting the map, such as there being no app for geo
                    // URIs, is swallowed without a message.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + studentAddress));
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
        studentMapRow.addView(studentMapRowIcon);
        studentMapRow.addView(studentMapField);

        customLabel1Field = new TextView(this);
        customLabel1Field.setWidth(labelWidth);
        customLabel1Field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        customLabel1Field.setPadding(smallPadding, 0, 0, 0);
        customLabel1Field.setTextColor(ContextCompat.getColor(this, 2131099762));
        customLabel1Field.setGravity(Gravity.BOTTOM);

        customValue1Field = new TextView(this);
        customValue1Field.setSingleLine(true);
        customValue1Field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 4);
        customValue1Field.setTextColor(ContextCompat.getColor(this, 2131099763));
        customValue1Field.setGravity(Gravity.CENTER_VERTICAL);
        customValue1Field.setPadding(smallPadding + paddingUnit, 0, 0, paddingUnit * 2);

        customLabel2Field = new TextView(this);
        customLabel2Field.setWidth(labelWidth);
        customLabel2Field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        customLabel2Field.setPadding(smallPadding, 0, 0, 0);
        customLabel2Field.setTextColor(ContextCompat.getColor(this, 2131099762));
        customLabel2Field.setGravity(Gravity.BOTTOM);

        customValue2Field = new TextView(this);
        customValue2Field.setSingleLine(true);
        customValue2Field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 4);
        customValue2Field.setTextColor(ContextCompat.getColor(this, 2131099763));
        customValue2Field.setGravity(Gravity.CENTER_VERTICAL);
        customValue2Field.setPadding(smallPadding + paddingUnit, 0, 0, paddingUnit * 2);

        studentNumberLabelField = new TextView(this);
        studentNumberLabelField.setWidth(labelWidth);
        studentNumberLabelField.setText(getString(2131886118));
        studentNumberLabelField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        studentNumberLabelField.setPadding(smallPadding, 0, 0, 0);
        studentNumberLabelField.setTextColor(ContextCompat.getColor(this, 2131099762));
        studentNumberLabelField.setGravity(Gravity.BOTTOM);

        studentNumberValueField = new TextView(this);
        studentNumberValueField.setTextColor(ContextCompat.getColor(this, 2131099763));
        studentNumberValueField.setWidth(halfWidth);
        studentNumberValueField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 4);
        studentNumberValueField.setPadding(paddingUnit + smallPadding, 0, 0, 0);

        // blank spacers between the cards
        spacerTop = new TextView(this);
        // Each spacer is a single space at 10 dp text size, which gives a fixed gap of one text
        // line between cards.
        spacerTop.setText(" ");
        spacerTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerTop.setWidth(labelWidth);
        spacerExtra = new TextView(this);
        spacerExtra.setText(" ");
        spacerExtra.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerExtra.setWidth(labelWidth);
        spacerParent1 = new TextView(this);
        spacerParent1.setText(" ");
        spacerParent1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerParent1.setWidth(labelWidth);
        spacerParent2 = new TextView(this);
        spacerParent2.setText(" ");
        spacerParent2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerParent2.setWidth(labelWidth);
        spacerBottom = new TextView(this);
        spacerBottom.setText(" ");
        spacerBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerBottom.setWidth(labelWidth);

        /*---------------------------------------------------------------------------------------
         * PARENT 1 SECTION
         *---------------------------------------------------------------------------------------*/
        final ImageView parent1PhoneMessageIcon = new ImageView(this);
        // Same SMS-or-menu rule as the student's message icon, but the plain path is a text send
        // with the parent's main number in the address extra.
        parent1PhoneMessageIcon.setImageResource(2131231085);
        parent1PhoneMessageIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), multiply);
        parent1PhoneMessageIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        parent1PhoneMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("address", parent1Phone);
                    intent.setType("text/plain");
                    if (defaultSmsPackage != null) {
                        intent.setPackage(defaultSmsPackage);
                    }
                    startActivity(intent);
                } else {
                    showSmsMenu(parent1PhoneMessageIcon, parent1Phone);
                }
            }
        });

        ImageView parent1PhoneRowIcon = new ImageView(this);
        parent1PhoneRowIcon.setImageResource(2131231073);
        parent1PhoneRowIcon.setColorFilter(iconColor, multiply);
        parent1PhoneRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        ImageView parent1AltPhoneRowIcon = new ImageView(this);
        parent1AltPhoneRowIcon.setImageResource(2131230843);
        parent1AltPhoneRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        final ImageView parent1AltPhoneMessageIcon = new ImageView(this);
        parent1AltPhoneMessageIcon.setImageResource(2131231085);
        parent1AltPhoneMessageIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), multiply);
        parent1AltPhoneMessageIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        parent1AltPhoneMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("address", parent1AltPhone);
                    intent.setType("text/plain");
                    if (defaultSmsPackage != null) {
                        intent.setPackage(defaultSmsPackage);
                    }
                    startActivity(intent);
                } else {
                    showSmsMenu(parent1AltPhoneMessageIcon, parent1AltPhone);
                }
            }
        });

        ImageView parent1EmailRowIcon = new ImageView(this);
        parent1EmailRowIcon.setImageResource(2131231042);
        parent1EmailRowIcon.setColorFilter(iconColor, multiply);
        parent1EmailRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        parent1NameView = new LinearLayout(this);
        parent1NameView.setOrientation(LinearLayout.HORIZONTAL);
        parent1NameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, labelHeight));

        parent1NameField = new TextView(this);
        parent1NameField.setWidth(nameWidth);
        parent1NameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 4);
        parent1NameField.setTextColor(ContextCompat.getColor(this, 2131099763));
        parent1NameField.setTypeface(null, Typeface.BOLD);
        parent1NameField.setGravity(Gravity.CENTER);
        int nameHeight = labelHeight * 2;
        parent1NameField.setHeight(nameHeight);
        parent1NameField.setGravity(Gravity.START);
        parent1NameView.addView(parent1NameField);

        parent1PhoneRow = new LinearLayout(this);
        parent1PhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        parent1PhoneRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        parent1PhoneField = new TextView(this);
        parent1PhoneField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        parent1PhoneField.setTextColor(ContextCompat.getColor(this, 2131099762));
        parent1PhoneField.setWidth(phoneWidth);
        parent1PhoneField.setHeight(rowHeight);
        parent1PhoneField.setPadding(smallPadding, 0, 0, 0);
        parent1PhoneField.setClickable(true);
        parent1PhoneField.setBackgroundResource(selectableBackground.resourceId);
        // Without either WhatsApp app the tap asks for confirmation and dials the digits of the
        // main number; otherwise it opens the call-or-WhatsApp menu.
        parent1PhoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    showDialDialog(parent1Name, parent1Phone.replaceAll("[\\D]", ""), parent1AltPhoneField);
                } else {
                    showPhoneMenu(v, parent1Phone.replaceAll("[\\D]", ""));
                }
            }
        });

        TextView parent1PhoneTypeLabel = new TextView(this);
        parent1PhoneTypeLabel.setWidth(typeLabelWidth);
        parent1PhoneTypeLabel.setText("  " + getString(2131886957));
        parent1PhoneTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent1PhoneTypeLabel.setTextColor(ContextCompat.getColor(this, 2131099763));
        parent1PhoneRow.addView(parent1PhoneRowIcon);
        parent1PhoneRow.addView(parent1PhoneField);
        parent1PhoneRow.addView(parent1PhoneTypeLabel);
        parent1PhoneRow.addView(parent1PhoneMessageIcon);

        parent1AltPhoneRow = new LinearLayout(this);
        parent1AltPhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        parent1AltPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        parent1AltPhoneField = new TextView(this);
        parent1AltPhoneField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        parent1AltPhoneField.setTextColor(ContextCompat.getColor(this, 2131099762));
        parent1AltPhoneField.setWidth(phoneWidth);
        parent1AltPhoneField.setHeight(rowHeight);
        parent1AltPhoneField.setPadding(smallPadding, 0, 0, 0);
        parent1AltPhoneField.setClickable(true);
        parent1AltPhoneField.setBackgroundResource(selectableBackground.resourceId);
        parent1AltPhoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    showDialDialog(parent1Name, parent1AltPhone.replaceAll("[\\D]", ""), parent1AltPhoneField);
                } else {
                    showPhoneMenu(v, parent1AltPhone.replaceAll("[\\D]", ""));
                }
            }
        });

        TextView parent1AltPhoneTypeLabel = new TextView(this);
        parent1AltPhoneTypeLabel.setWidth(typeLabelWidth);
        parent1AltPhoneTypeLabel.setText("  " + getString(2131886139));
        parent1AltPhoneTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent1AltPhoneTypeLabel.setTextColor(ContextCompat.getColor(this, 2131099763));
        parent1AltPhoneRow.addView(parent1AltPhoneRowIcon);
        parent1AltPhoneRow.addView(parent1AltPhoneField);
        parent1AltPhoneRow.addView(parent1AltPhoneTypeLabel);
        parent1AltPhoneRow.addView(parent1AltPhoneMessageIcon);

        parent1EmailRow = new LinearLayout(this);
        parent1EmailField = new TextView(this);
        parent1EmailField.setTextColor(ContextCompat.getColor(this, 2131099762));
        parent1EmailField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        parent1EmailField.setWidth(wideFieldWidth);
        parent1EmailField.setHeight(rowHeight);
        parent1EmailField.setPadding(smallPadding, 0, 0, 0);
        parent1EmailField.setGravity(Gravity.CENTER_VERTICAL);
        parent1EmailField.setClickable(false);
        parent1EmailField.setBackgroundResource(selectableBackground.resourceId);
        // The row takes the tap, and the field is not clickable, so touches on the address reach
        // the row and open the email chooser for parent 1.
        parent1EmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFor(ViewStudentTablet.this, parent1Name, parent1Email);
            }
        });
        parent1EmailRow.addView(parent1EmailRowIcon);
        parent1EmailRow.addView(parent1EmailField);

        /*---------------------------------------------------------------------------------------
         * PARENT 2 SECTION
         *---------------------------------------------------------------------------------------*/
        parent2NameView = new LinearLayout(this);
        parent2NameView.setOrientation(LinearLayout.HORIZONTAL);
        parent2NameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, labelHeight));

        parent2NameField = new TextView(this);
        parent2NameField.setWidth(nameWidth);
        parent2NameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 4);
        parent2NameField.setTextColor(ContextCompat.getColor(this, 2131099763));
        parent2NameField.setTypeface(null, Typeface.BOLD);
        parent2NameField.setHeight(nameHeight);
        parent2NameField.setGravity(Gravity.START);
        parent2NameView.addView(parent2NameField);

        final ImageView parent2PhoneMessageIcon = new ImageView(this);
        parent2PhoneMessageIcon.setImageResource(2131231085);
        parent2PhoneMessageIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), multiply);
        parent2PhoneMessageIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        parent2PhoneMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("address", parent2Phone);
                    intent.setType("text/plain");
                    if (defaultSmsPackage != null) {
                        intent.setPackage(defaultSmsPackage);
                    }
                    startActivity(intent);
                } else {
                    showSmsMenu(parent2PhoneMessageIcon, parent2Phone);
                }
            }
        });

        final ImageView parent2AltPhoneMessageIcon = new ImageView(this);
        parent2AltPhoneMessageIcon.setImageResource(2131231085);
        parent2AltPhoneMessageIcon.setColorFilter(ContextCompat.getColor(this, 2131099755), multiply);
        parent2AltPhoneMessageIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        parent2AltPhoneMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(ViewStudentTablet.this);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("address", parent2AltPhone);
                    intent.setType("text/plain");
                    if (defaultSmsPackage != null) {
                        intent.setPackage(defaultSmsPackage);
                    }
                    startActivity(intent);
                } else {
                    showSmsMenu(parent2AltPhoneMessageIcon, parent2AltPhone);
                }
            }
        });

        parent2PhoneRow = new LinearLayout(this);
        parent2PhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        parent2PhoneRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ImageView parent2PhoneRowIcon = new ImageView(this);
        parent2PhoneRowIcon.setImageResource(2131231073);
        parent2PhoneRowIcon.setColorFilter(iconColor, multiply);
        parent2PhoneRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        parent2PhoneField = new TextView(this);
        parent2PhoneField.setTextColor(ContextCompat.getColor(this, 2131099762));
        parent2PhoneField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        parent2PhoneField.setWidth(phoneWidth);
        parent2PhoneField.setHeight(rowHeight);
        parent2PhoneField.setPadding(smallPadding, 0, 0, 0);
        parent2PhoneField.setClickable(true);
        parent2PhoneField.setBackgroundResource(selectableBackground.resourceId);
        parent2PhoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    // Same rule as parent 1's phone field, applied to the parent 2 main number.
                    showDialDialog(parent2Name, parent2Phone.replaceAll("[\\D]", ""), parent1AltPhoneField);
                } else {
                    showPhoneMenu(v, parent2Phone.replaceAll("[\\D]", ""));
                }
            }
        });

        TextView parent2PhoneTypeLabel = new TextView(this);
        parent2PhoneTypeLabel.setWidth(typeLabelWidth);
        parent2PhoneTypeLabel.setText("  " + getString(2131886957));
        parent2PhoneTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent2PhoneTypeLabel.setTextColor(ContextCompat.getColor(this, 2131099763));
        parent2PhoneRow.addView(parent2PhoneRowIcon);
        parent2PhoneRow.addView(parent2PhoneField);
        parent2PhoneRow.addView(parent2PhoneTypeLabel);
        parent2PhoneRow.addView(parent2PhoneMessageIcon);

        parent2AltPhoneRow = new LinearLayout(this);
        parent2AltPhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        parent2AltPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ImageView parent2AltPhoneRowIcon = new ImageView(this);
        parent2AltPhoneRowIcon.setImageResource(2131230843);
        parent2AltPhoneRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        parent2AltPhoneField = new TextView(this);
        parent2AltPhoneField.setTextColor(ContextCompat.getColor(this, 2131099762));
        parent2AltPhoneField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        parent2AltPhoneField.setWidth(phoneWidth);
        parent2AltPhoneField.setHeight(rowHeight);
        parent2AltPhoneField.setPadding(smallPadding, 0, 0, 0);
        parent2AltPhoneField.setClickable(true);
        parent2AltPhoneField.setBackgroundResource(selectableBackground.resourceId);
        parent2AltPhoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasWhatsApp && !hasWhatsAppBusiness) {
                    showDialDialog(parent2Name, parent2AltPhone.replaceAll("[\\D]", ""), parent1AltPhoneField);
                } else {
                    showPhoneMenu(v, parent2AltPhone.replaceAll("[\\D]", ""));
                }
            }
        });

        TextView parent2AltPhoneTypeLabel = new TextView(this);
        parent2AltPhoneTypeLabel.setWidth(typeLabelWidth);
        parent2AltPhoneTypeLabel.setText("  " + getString(2131886139));
        parent2AltPhoneTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize);
        parent2AltPhoneTypeLabel.setTextColor(ContextCompat.getColor(this, 2131099763));
        parent2AltPhoneRow.addView(parent2AltPhoneRowIcon);
        parent2AltPhoneRow.addView(parent2AltPhoneField);
        parent2AltPhoneRow.addView(parent2AltPhoneTypeLabel);
        parent2AltPhoneRow.addView(parent2AltPhoneMessageIcon);

        parent2EmailRow = new LinearLayout(this);
        ImageView parent2EmailRowIcon = new ImageView(this);
        parent2EmailRowIcon.setImageResource(2131231042);
        parent2EmailRowIcon.setColorFilter(iconColor, multiply);
        parent2EmailRowIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        parent2EmailField = new TextView(this);
        parent2EmailField.setTextColor(ContextCompat.getColor(this, 2131099762));
        parent2EmailField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, baseTextSize + 2);
        parent2EmailField.setWidth(wideFieldWidth);
        parent2EmailField.setHeight(rowHeight);
        parent2EmailField.setPadding(smallPadding, 0, 0, 0);
        parent2EmailField.setGravity(Gravity.CENTER_VERTICAL);
        parent2EmailField.setClickable(false);
        parent2EmailField.setBackgroundResource(selectableBackground.resourceId);
        parent2EmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFor(ViewStudentTablet.this, parent2Name, parent2Email);
            }
        });
        parent2EmailRow.addView(parent2EmailRowIcon);
        parent2EmailRow.addView(parent2EmailField);

        /*---------------------------------------------------------------------------------------
         * EDIT BUTTON: floating button at the bottom right
         *---------------------------------------------------------------------------------------*/
        LinearLayout buttonRow = new LinearLayout(this);
        // Above 720 dp the button row gets more padding on the right and bottom, moving the edit
        // button further from the screen corner.
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (dpWidth > 720) {
            buttonRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 5, paddingUnit * 6);
        } else {
            buttonRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);
        }
        // With clipping turned off, children may draw outside the row's bounds and padding.
        buttonRow.setClipChildren(false);
        buttonRow.setClipToPadding(false);

        ExtendedFloatingActionButton editButton = new ExtendedFloatingActionButton(this);
        Drawable editIcon = getDrawable(2131231041);
        editButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099739)));
        editIcon.setColorFilter(Color.WHITE, multiply);
        editButton.setTextColor(Color.WHITE);
        editButton.setIcon(editIcon);
        editButton.setText(getString(2131886452));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 ties this launch to onActivityResult. studentString is passed
                // as loadNameString, and newStudent false marks it as an edit.
                Intent intent = new Intent(ViewStudentTablet.this, EditStudent.class);
                intent.putExtra("scale", displayScale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("currentTerm", currentTerm);
                intent.putExtra("currentClass", currentClass);
                intent.putExtra("newStudent", false);
                intent.putExtra("loadNameString", studentString);
                startActivityForResult(intent, 1000);
            }
        });
        buttonRow.addView(editButton);

        LinearLayout buttonWrapper = new LinearLayout(this);
        buttonWrapper.setOrientation(LinearLayout.HORIZONTAL);
        buttonWrapper.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        buttonWrapper.addView(buttonRow);

        LinearLayout buttonOverlay = new LinearLayout(this);
        buttonOverlay.setOrientation(LinearLayout.VERTICAL);
        buttonOverlay.setGravity(Gravity.END | Gravity.BOTTOM);
        buttonOverlay.setClipToPadding(false);
        buttonOverlay.setClipChildren(false);
        buttonOverlay.addView(buttonWrapper);

        // A FrameLayout stacks the button overlay on top of the content column, so the edit button
        // floats at the bottom right over the cards.
        ViewGroup root = new FrameLayout(this);
        root.addView(rootColumn);
        root.addView(buttonOverlay);

        // buildContactButtons must run before rebuildLayout places its rows; here
        // loadStudentFields only fills the views, and rebuildLayout and updateButtonStates run
        // from onResume, which follows onCreate.
        buildContactButtons();
        setContentView(root);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loadStudentFields();
        nameField.setText(firstName + " " + lastName);
        // The photo fade is attached only below 900 dp. The listener picks its scroll view when it
        // is constructed, so it is created here, after both scroll views exist.
        if (dpWidth < 900) {
            PhotoScrollListener photoScrollListener = new PhotoScrollListener();
            photoScrollListener.source.getViewTreeObserver().addOnScrollChangedListener(photoScrollListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the help and share items that onPrepareOptionsMenu tints and
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(2131623977, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home closes the activity; help shows the overlay once; share builds the contact text.
        // super is called in every case, and its result is returned.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == 2131296299) {
            if (!helpVisible) {
                showHelpOverlay();
            }
        } else if (itemId == 2131296344) {
            shareContactInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The icons are tinted every time the menu is prepared, including after each
        // invalidateOptionsMenu call.
        MenuItem helpItem = menu.findItem(2131296299);
        MenuItem shareItem = menu.findItem(2131296344);
        helpItem.getIcon().setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        shareItem.getIcon().setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs after onStart and before onResume when the activity is recreated. It restores the
     * student key and rebuilds the card, and onResume then repeats the same load sequence.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            selectedStudent = savedInstanceState.getInt("selectedStudent");
            studentString = savedInstanceState.getString("selectedStudentString");
            loadStudentList();
            loadStudentFields();
            rebuildLayout();
            updateButtonStates();
            invalidateOptionsMenu();
            nameField.setText(firstName + " " + lastName);
        }
    }

    /**
     * Reloads the class list and the student record from preferences each time the activity
     * resumes, then rebuilds. nameField is not set by loadStudentFields, so each caller sets it
     * after the load.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadStudentList();
        loadStudentFields();
        rebuildLayout();
        updateButtonStates();
        nameField.setText(firstName + " " + lastName);
        nicknameField.setText(preferredName);
    }

    /**
     * These keys must match the ones onRestoreInstanceState reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedStudent", selectedStudent);
        outState.putString("selectedStudentString", studentString);
    }

    /**
     * Sets the custom field labels from the titles stored for the year, or from a default string.
     * Entries 1 and 2 are used, so the string needs at least three comma-separated entries.
     * Running in onStart refreshes the labels each time the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        String[] titles = prefs.getString("customTitles" + currentYear, getString(2131886352)).split(",");
        customTitles[0] = titles[1];
        customTitles[1] = titles[2];
        customLabel1Field.setText(customTitles[0]);
        customLabel2Field.setText(customTitles[1]);
    }

    /**
     * Lists the class loaded by loadStudentList with item ids equal to array indexes, so choosing
     * item 3 loads studentKeys[3]. Only the chosen student's record and layout are reloaded; the
     * list itself is not.
     */
    public void selectStudentPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < studentCount; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, firstNames[i] + " " + lastNames[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedStudent = item.getItemId();
                studentString = studentKeys[selectedStudent];
                loadStudentFields();
                rebuildLayout();
                updateButtonStates();
                invalidateOptionsMenu();
                nameField.setText(firstName + " " + lastName);
                nicknameField.setText(preferredName);
                return true;
            }
        });
        popup.show();
    }

    // slides and fades the photo as the details are scrolled
    public class PhotoScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * These initialisers read the outer activity's fields when the listener is constructed, so
         * photoFrameSize and both scroll views must already be set.
         */
        public int maxOffset = photoFrameSize;
        // The scroll view that holds the content: scrollView above 800dp, fallbackScroll below.
        public ScrollView source = dpWidth > 800 ? scrollView : fallbackScroll;

        @Override
        public void onScrollChanged() {
            // Clamps scrollY to the range 0 to maxOffset, slides the photo down by half the offset
            // and fades it linearly. With maxOffset 315, scrollY 100 gives a translation of 50 by
            // integer division and an alpha of about 0.68. scrollY 400 clamps to 315 and gives an
            // alpha of 0.
            int offset = Math.min(Math.max(source.getScrollY(), 0), maxOffset);
            photoView.setTranslationY(offset / 2);
            float fraction = (float) offset / maxOffset;
            photoView.setAlpha(1.0F - fraction);
        }
    }
}
