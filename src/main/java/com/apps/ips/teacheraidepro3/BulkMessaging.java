/*
 * Builds a screen that gathers email addresses for selected classes and hands them to an email app
 * as one bulk message. onCreate reads class names and saved options from the "UserDB" preferences
 * and builds the layout. The tappable labels open pickers that fill classSelected,
 * emailTypeSelected and emailSeparator. The toolbar send action first refreshes the selection
 * flags with updateClassAndTypeFlags. If something is missing it shows an alert; otherwise
 * sendEmail walks the stored student and advisor records, keeps each address that passes
 * isValidEmail, and fires an ACTION_SEND chooser with the addresses as CC or BCC.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class BulkMessaging extends AppCompatActivity {

    /**
     * Opened in onCreate on the "UserDB" file, which holds class names, student records, advisors
     * and the saved separator and BCC options. Nothing here can be read before onCreate has run.
     */
    public SharedPreferences            prefs;
    /**
     * A single editor shared by the separator picker and the BCC checkbox. Each change is written
     * with commit, which saves synchronously before returning.
     */
    public SharedPreferences.Editor     prefsEditor;

    // Mode for the preferences file: private to this app.

    public int   PRIVATE_MODE = Context.MODE_PRIVATE; //  0

    // The following are set in onCreate.

    public int     currentYear;   // Used as part of preference keys
    public int     currentTerm;   // Used as part of preference keys
 
    /**
     * Read from the "visibleClasses" preference, with 1 as the default. Every class loop stops
     * here, so it must not exceed maxClasses, the length of classNames and classSelected.
     */
    public int     visibleClassCount;      // Number of classes shown

    public String  selectedEmailTypes;     // Set by showEmailTypePicker
    public String  selectedClassNames;     // Set by showClassPicker

    public boolean bccEnabled;             // BCC checkbox state, on by default
    public String  emailSeparator;         // Semicolon by default

    public int     textSize;               // Section title text size
    public int     screenWidth;            // No.  of pixels, horizontal
    public int     screenHeight;           // No.  of pixels, vertical
    public int     screenWidthDp;          // Screen width expressed in dp's

    public float   scale;                  // Ratio of pixels to dp

    public int     basePadding;            // Base padding in pixels
    public boolean helpOverlayShown = false; // Whether the help overlay is showing
    public int     maxClasses   = 20;      // Maximum number of classes
    public int     recipientCount;         // Number of emails to be sent to
    public boolean hasTelephony;           // Device has telephony
    public String  gmailUserName;          // Address used as the To: recipient
    public String  gmailPassword;
    public String  emailAddresses;         // Collected addresses
    public boolean emailAddressValid;      // Result of isValidEmail
    public String  deviceType;             // From the launching intent
    
    /**
     * Filled in onCreate for the first visibleClassCount slots only. Each slot holds either the
     * stored name or a numbered fallback label.
     */
    public String[] classNames          = new String[maxClasses];
    /**
     * Indexed in picker order: student address, the pair of addresses at fields 18 and 24, then
     * advisors. The picker dialog reads and writes this array directly.
     */
    public boolean[] emailTypeSelected  = new boolean[3];         
    /**
     * Index i matches classNames[i] and the class slot vC used to build the student-list key in
     * sendEmail.
     */
    public boolean[] classSelected      = new boolean[maxClasses]; 

    public boolean   noClassesSelected;    // Set by updateClassAndTypeFlags
    public boolean   noEmailTypesSelected; // Set by updateClassAndTypeFlags
    public boolean   includeTypeOne;       // Email at field 8 of each student record
    public boolean   includeTypeTwo;       // Emails at fields 18 and 24
    public boolean   includeTypeThree;     // Advisors
    
    public LinearLayout helpOverlay;       // Help overlay
    public LinearLayout bccRow;            // BCC checkbox row
    public LinearLayout separatorRow;      // Separator row
    public LinearLayout optionsColumn;     // Holds the BCC and separator rows

    public TextView emailTypesLabel;       // Shows the selected email types
    public TextView classesLabel;          // Shows the selected classes
    public TextView separatorLabel;        // Shows the separator; tap to change
    public TextView separatorTitle;        // Label beside the separator
    public CheckBox bccCheckBox;           // Send as BCC instead of CC

    // Sets emailAddressValid for the given address
    
    public void isValidEmail(String email) {

        // Cleared first so a failed match never leaves the result of an earlier address in place.
        emailAddressValid = false; 

        Pattern pattern   = Pattern.compile
         ("^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(email);

        if (matcher.matches()) { emailAddressValid = true; }
    }

    public void updateClassAndTypeFlags() {

        // Only the first visibleClassCount entries are checked. A true flag in a slot beyond that
        // range does not count as a selection.
        noClassesSelected = true;
        for (int vC = 0; vC < visibleClassCount; vC++) {
            if (classSelected[vC]) { noClassesSelected  = false; }
        }

        noEmailTypesSelected = true;
        for (int vC = 0; vC < 3; vC++) {
            if (emailTypeSelected[vC]) { noEmailTypesSelected = false; }
        }

        // These copies are what sendEmail reads. Calling this method just before sending keeps
        // them in step with any taps made in the type picker.
        includeTypeOne   = emailTypeSelected[0];
        includeTypeTwo   = emailTypeSelected[1];
        includeTypeThree = emailTypeSelected[2];
    }

    // Records whether the device supports telephony

    public void checkTelephony() {

        // Stores the answer in hasTelephony so it is asked only once per onCreate.
        if (getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            hasTelephony = true;
        } else {
            hasTelephony = false;
        }
    }
    
    // Lets the user pick the classes to include
    
    public void showClassPicker() {

        // Only the visible classes are offered, so the dialog positions 0 to visibleClassCount-1
        // map straight onto classSelected.
        CharSequence[] cs = new CharSequence[visibleClassCount];

        for (int i = 0; i < visibleClassCount; i++) { cs[i] = classNames[i]; }

        AlertDialog.Builder builder = 

            new AlertDialog.Builder(this);

        builder.setTitle(getString(2131887133));

        // The dialog's initial checks come from classSelected. Each tap writes straight back into
        // that array, so a check made before the negative button is pressed stays in place. Only
        // the label waits for the positive button.
        builder.setMultiChoiceItems(cs, classSelected, 

            new DialogInterface.OnMultiChoiceClickListener() {

            public void onClick (DialogInterface dialog, int position,
                                 boolean isChecked) {

                if (isChecked) { classSelected[position] = true; }
                else           { classSelected[position] = false;}
            }
            
        });
        
        builder.setPositiveButton(getString(2131887080),

            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    // Rebuilds the label text from scratch, joining the checked names with ", ".
                    // For example, classes 0 and 2 checked with names "Art" and "Math" give "Art,
                    // Math". The i == 0 branch and the selectionCount == 0 branch both add the
                    // name without a leading separator.
                    selectedClassNames = "";
                    int selectionCount = 0;

                    for (int i = 0; i < visibleClassCount; i++) {
                        if (classSelected[i]) {
                            if (i == 0) { selectedClassNames = 
                                          selectedClassNames + cs[i]; 
                                          selectionCount++; }
                            else if (selectionCount == 0) {
                                selectedClassNames = 
                                selectedClassNames + cs[i];
                                selectionCount++;
                            } else {
                                selectedClassNames = 
                                selectedClassNames +", "+cs[i];
                                selectionCount++;
                            }
                        }
                    }

                    // The label switches between two colours depending on whether anything is
                    // picked. With no class checked it reverts to the same text it had at
                    // start-up.
                    if (selectionCount > 0) {
                         classesLabel.setTextColor(ContextCompat.
                                                   getColor(BulkMessaging.this,
                                                   2131099755));
                         classesLabel.setText(selectedClassNames);
                    
                    } else {
                         classesLabel.setTextColor(ContextCompat.
                                                   getColor(BulkMessaging.this,
                                                   2131099756));
                         classesLabel.setText(getString(2131887080));
                    }
                }
        });
        
        builder.setNegativeButton(getString(2131886269),
    
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) { }
        });
        builder.show();
    }

    // Lets the user pick which kinds of addresses to include
    
    public void showEmailTypePicker() {

        // The three labels are read once so the dialog items and the summary text use the same
        // strings in the same order as emailTypeSelected.
        String etA = getString(2131887239);
        String etB = getString(2131886922);
        String etC = getString(2131886122);

        final CharSequence[] mE = {etA, etB, etC};

        AlertDialog.Builder builder =

            new AlertDialog.Builder(this);
            
        builder.setTitle(getString(2131887133));
        
        // As in the class picker, each tap changes emailTypeSelected at once. The positive button
        // only rebuilds the summary label and the include flags.
        builder.setMultiChoiceItems(mE, emailTypeSelected, 

            new DialogInterface.OnMultiChoiceClickListener() {
            
            public void onClick(DialogInterface dialog, int position,
                                 boolean isChecked) {
                if (isChecked) { emailTypeSelected[position] = true; }
                else           { emailTypeSelected[position] = false;}
            }
        });

        builder.setPositiveButton(getString(2131887080),

            new DialogInterface.OnClickListener() {
            
                public void onClick(DialogInterface dialog, int id) {

                    selectedEmailTypes = "";
                    int selectionCount = 0;

                    // Builds a comma-joined summary in the fixed order of the three types. For
                    // example, checking the first and third types gives their two labels separated
                    // by ", ".
                    if ( emailTypeSelected[0] == true ) { 
                         selectedEmailTypes = selectedEmailTypes +
                                              getString(2131887239);
                         selectionCount++; }

                    if ( emailTypeSelected[1] == true ) {
                         if (selectionCount == 0) { 
                             selectedEmailTypes = selectedEmailTypes +
                                                  getString(2131886922);
                             selectionCount++; }
                         else { selectedEmailTypes = selectedEmailTypes +
                                                    ", "+getString(2131886922);
                                selectionCount++; }
                    }

                    if ( emailTypeSelected[2] == true ) {
                         if (selectionCount == 0) { 
                         selectedEmailTypes = selectedEmailTypes +
                                              getString(2131886122);
                         selectionCount++; }
                         else { selectedEmailTypes = selectedEmailTypes +
                                                     ", "+getString(2131886122);
                                selectionCount++; }
                    }
                    
                    // sendEmail reads these flags. The send check also sets them from
                    // emailTypeSelected, which changes on every tap.
                    includeTypeOne   = emailTypeSelected[0];
                    includeTypeTwo   = emailTypeSelected[1];
                    includeTypeThree = emailTypeSelected[2];

                    // Uses the same colour and text pair as the class label, so an empty selection
                    // shows the start-up text again.
                    if (selectionCount > 0) {
                         emailTypesLabel.setTextColor(ContextCompat
                                                      .getColor(BulkMessaging
                                                       .this,2131099755));
                         emailTypesLabel.setText(selectedEmailTypes);
                    } else {
                         emailTypesLabel.setTextColor(ContextCompat
                                                      .getColor(BulkMessaging
                                                                .this,
                                                                2131099756));
                         emailTypesLabel.setText(getString(2131887080));
                    }
                }
            });
        
        builder.setNegativeButton(getString(2131886269),
        
            new DialogInterface.OnClickListener() {
            
                public void onClick(DialogInterface dialog, int id) { }
             }
        );
        builder.show();
    }

    // Lets the user pick comma or semicolon as the address separator

    public void showSeparatorPicker() {

        CharSequence[] cs = { getString(2131887333),     // Comma
                              getString(2131887344)      // Semicolon
                            };

        AlertDialog.Builder builder = 

            new AlertDialog.Builder(this);
        
        builder.setTitle(getString(2131887129));
           
        // A plain item list, so a single tap picks a separator and closes the dialog without a
        // confirm button.
        builder.setItems(cs, 

            new DialogInterface.OnClickListener() {
            
                public void onClick(DialogInterface dialog, int which) {
                    // Position 0 is the comma item and position 1 the semicolon item. Any other
                    // value leaves emailSeparator unchanged.
                    if (which == 0) { emailSeparator = ","; }
                    if (which == 1) { emailSeparator = ";"; }

                    separatorLabel.setText("  " + emailSeparator + "   ");
                    
                    // Saved under "emailSeparator", which onCreate reads back with ";" as the
                    // default.
                    prefsEditor.putString("emailSeparator", emailSeparator);
                    prefsEditor.commit(); 
                }
            }
        );

        builder.show(); 
    }

    // Collects the selected addresses and hands them to an email app.

    public void sendEmail() {

        // Both totals are reset so each send counts only this run's addresses.
        recipientCount = 0;
        emailAddresses = "";

        // Student records are only read when one of the first two address types is selected.
        // Advisors are handled separately below.
        if ( includeTypeOne == true || includeTypeTwo == true ) { 
            
            for (int vC = 0; vC < visibleClassCount; vC++) {
                
                if ( classSelected[vC] == true ) {

                    // Builds the key suffix for one class's student list. For example, year 5,
                    // term 2 and class slot 3 give 5*10000 + 2*100 + 3 = 50203, so the key is
                    // "classStudentNames50203".
                    int classNumber = (currentYear * 10000) +
                                      (currentTerm *   100) +  vC;
                    
                    String csn = prefs.getString("classStudentNames"+
                                                 classNumber,
                                                 " , "
                                                 );
                    // The stored list has one leading entry, then four entries per student, then
                    // one trailing entry. The default " , " splits into two entries, which gives
                    // zero students.
                    String[] cSN = csn.split(",");
                    // Removes the two outer entries and divides by four. For example, 14 entries
                    // give (14-2)/4 = 3 students, whose status sits at indices 4, 8 and 12.
                    int cSNlength = (cSN.length-2)/4;

                    // Each student takes four entries; the fourth is the status

                    for (int m = 0; m < cSNlength; m++) {
                        // Only students whose fourth entry is exactly "active" contribute
                        // addresses. Any other status skips the student entirely.
                        if ( cSN[m*4+4].equals("active") ) {

                            // The record key joins "year", the current year and the student's
                            // first three entries. For example, entries "Lee", "Ann" and "7" in
                            // year 5 give "year5LeeAnn7". When no record exists, the default
                            // record is used and its empty address fields fail validation.
                            String cStudent = prefs.getString("year"+
                                                              currentYear+ 
                                                              cSN[m*4+1]+
                                                              cSN[m*4+2]+
                                                              cSN[m*4+3],
       " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, "
                                                             );
       
                           String[] cStudentArray = cStudent.split(",");

                           if (includeTypeOne == true) {

                               // Field 8 holds the first address type. Each address that passes
                               // isValidEmail is appended with a trailing separator and counted
                               // once.
                               String s = cStudentArray[8]; 
                               isValidEmail(s);
                               if ( emailAddressValid ) {
                                   emailAddresses = emailAddresses +
                                   s + emailSeparator ;
                                   recipientCount = recipientCount+1;
                               }
                           }
                   
                           if (includeTypeTwo == true) {

                               // The second type contributes up to two addresses per student, from
                               // fields 18 and 24, each checked on its own.
                               String t = cStudentArray[18]; 
                               isValidEmail(t);
                               if ( emailAddressValid ) {
                                   emailAddresses = emailAddresses +
                                   t + emailSeparator ;
                                   recipientCount = recipientCount+1;
                               }

                               String u = cStudentArray[24]; 
                               isValidEmail(u);
                               if ( emailAddressValid ) {
                                   emailAddresses = emailAddresses +
                                   u + emailSeparator ;
                                   recipientCount = recipientCount+1; }
                           }
                        }
                    }
                }
            }                   
        }

        if ( includeTypeThree == true ) {

             String arrayName = "advisors";

             String as = prefs.getString(arrayName, " , ");

             // The advisor list uses the same layout as student lists: one leading entry, four per
             // advisor, and one trailing entry. The address sits at offset 3 of each group of
             // four.
             String[] advisors = as.split(",");

             // For example, 10 entries give (10-2)/4 = 2 advisors, with addresses at indices 3 and
             // 7. The " , " default gives none.
             int advisorsLength = (advisors.length-2)/4;

             for (int a = 0; a < advisorsLength; a++) {

                  String advisorEmail = advisors[a*4+3];

                  isValidEmail(advisorEmail);
                  if ( emailAddressValid ) {
                       emailAddresses = emailAddresses + advisorEmail +
                                        emailSeparator;
                       recipientCount = recipientCount + 1;
                  }
             }
        }

        try { 

            String[] list = emailAddresses.split(",");  

            Intent i = new Intent(android.content.Intent.ACTION_SEND);

            i.setType("plain/text");

            // The To field always holds the saved account name read in onCreate, and the collected
            // addresses go into CC or BCC.
            i.putExtra(Intent.EXTRA_EMAIL , new String[]{gmailUserName});

            // The live checkbox state decides between BCC and CC, not the bccEnabled field. The
            // toast shows the count from this run, using a different message for each case.
            if (bccCheckBox.isChecked()) { 

                i.putExtra(Intent.EXTRA_BCC, list);
                showToast(recipientCount + " " + getString(2131886485));

            } else {

                i.putExtra(Intent.EXTRA_CC , list);
                showToast(recipientCount + " " + getString(2131886486));
            }

            // A chooser with no title lets the user pick any app that accepts the send intent.
            startActivity(Intent.createChooser(i, null));

        } catch (ActivityNotFoundException anfe) {

            showToast
            ("Feature not available until email account set up on device");  
        }
    }

    public void showAlert(String title, String message) {

        AlertDialog.Builder builder = 

            new AlertDialog.Builder(this);

        // Not cancelable, so the dialog closes only through its single button, whose handler does
        // nothing beyond the dismissal the button already causes.
        builder.setTitle(title)

        .setMessage(message)

        .setCancelable(false)

        .setNegativeButton(getString(2131886434),

            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
               }
            }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    } 
    
    // Shows a help overlay over the screen; tapping it hides it again.
    
    public void  showHelpOverlay() {

        // Each call builds a new overlay and adds it on top of the content view. Hiding only sets
        // it to GONE, so earlier overlays stay in the view tree.
        helpOverlayShown = true;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams

            (LinearLayout.LayoutParams.MATCH_PARENT, 

             LinearLayout.LayoutParams.MATCH_PARENT);

        helpOverlay = new LinearLayout(this);

        helpOverlay.setOrientation(LinearLayout.VERTICAL);

        helpOverlay.setPadding(basePadding*6, basePadding, 
                               basePadding, basePadding);

        helpOverlay.setBackgroundColor(ContextCompat.getColor(
                                       this,2131099678));
        // A tap anywhere on the overlay hides it and clears the flag. The help menu action checks
        // that flag to decide whether to show or hide.
        helpOverlay.setOnClickListener (new View.OnClickListener() {

            @Override
            public void onClick(View view) { helpOverlay.setVisibility(View.GONE);
                                             helpOverlayShown = false; }
        });
 
        // The base help padding is 10 dp in pixels. For example, scale 2.0 gives hP = 20, so the
        // message starts 200 px from the top.
        int hP = (int) (scale * 10);

        TextView helpMessage1 = new TextView(this); 
        
        helpMessage1.setText(getString(2131886250));

        helpMessage1.setTextColor(Color.WHITE);

        // Wider screens get larger text and side padding that grows with the screen. Above 1000 dp
        // the message is inset by a fifth of the width on each side, above 720 dp by a tenth, and
        // otherwise by hP.
        if (screenWidthDp > 1000) {
            helpMessage1.setTextSize(16);
            helpMessage1.setPadding(screenWidth/5, hP*10, screenWidth/5, hP);
        } else if (screenWidthDp > 720) {
            helpMessage1.setTextSize(16);
            helpMessage1.setPadding(screenWidth/10, hP*10, screenWidth/10, hP);
        } else { 
                 helpMessage1.setTextSize(14);
                 helpMessage1.setPadding(hP, hP*10, hP, hP);
        }
        
        helpOverlay.addView(helpMessage1);
        this.addContentView(helpOverlay, lp);
    }

    // Short toast message
   
    public final void showToast (String Message) {

        // Uses the short duration for every toast in this screen.
        int duration = Toast.LENGTH_SHORT;
        
        Toast toast = Toast.makeText(this, Message, duration); 
        toast.show();
    }

    // ===========================================================
    // B U I L D   S C R E E N
    // ===========================================================
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // Resolves the theme's selectable background so the two tappable labels show the platform
        // touch feedback.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                                    outValue, true);

        prefs       = this.getSharedPreferences
                      ("UserDB", PRIVATE_MODE);
        prefsEditor = prefs.edit();

        // The BCC option defaults to on. The account name and password default to empty strings
        // when never saved.
        bccEnabled       = prefs.getBoolean("bccEnabled", true);  
        gmailUserName    = prefs.getString("GmailAccountName", ""); 
        gmailPassword    = prefs.getString("GmailPassword", "");
        
        // The launching intent must supply these extras. Year and term form the preference keys,
        // and scale converts dp to pixels throughout the layout.
        Bundle extras = getIntent().getExtras();

        currentYear   = extras.getInt  ("currentYear");
        currentTerm   = extras.getInt  ("currentTerm");
        
        scale         = extras.getFloat("scale");
        textSize      = 16;
      
        deviceType    = extras.getString("deviceType");

        // Only the two tablet device types may rotate. Every other value locks the screen to
        // portrait.
        if (!deviceType.equals("ltablet") &&
            !deviceType.equals("mtablet") ) {
                      
            setRequestedOrientation(ActivityInfo. 
            SCREEN_ORIENTATION_PORTRAIT);
        }
       
        visibleClassCount = prefs.getInt("visibleClasses", 1);
        // For example, scale 2.0 gives basePadding = 10 px, and the help overlay pads its left
        // side with six times this.
        basePadding       = (int) (scale *  5);
        emailSeparator    = prefs.getString("emailSeparator", ";");  // Default
        
        // The class-name key uses year*100 + term, a different scale from the student-list key in
        // sendEmail. For example, year 5, term 2 gives "cn502".
        int classKey = currentYear*100 + currentTerm;

        String cn = prefs.getString
                   ("cn"+ classKey, 
                    " ,,,,,,,,,,,,,,,,,,,,, "
                   );


        // Entry 0 is a leading placeholder, so class slot cL reads entry cL+1. For example, slot 0
        // reads entry 1.
        String[] cNA = cn.split(",");

        for (int cL = 0; cL < visibleClassCount; cL++) {

            // A stored list shorter than the visible count, or an empty entry, falls back to a
            // numbered label such as the resource text followed by " 3" for slot 2.
            if ( cNA.length > (cL+1) ) { 

                if ( cNA[cL+1].equals("") ) {

                     classNames[cL] = getString(2131886932) + " " + (cL+1);
                }

                else {

                      // Commas in class names are stored as "*!"

                      classNames[cL] = cNA[cL+1].replace("*!", ",");
                }
            }
            else {  

                  // No stored entry for this class

                  classNames[cL] = getString(2131886932) + " " + (cL+1);
            }
        }

        // Cache the telephony check result 
        
        checkTelephony(); 

        // Screen size

        Point size   = new Point();

        // The display size is in pixels. Dividing by scale gives the width in dp that picks the
        // layout tiers below.
        getWindowManager().getDefaultDisplay().getSize(size);
        
        screenWidth   = size.x;
        screenHeight  = size.y;

        // Set up for some screens being larger...

        screenWidthDp = (int)(screenWidth / scale);

        // Top-level layouts

        ScrollView scrollView    = new ScrollView(this);
        LinearLayout mainLayout        = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this,
                                      2131099742));

       // Centers the content on wide screens

        LinearLayout centeringLayout = new LinearLayout(this);
        centeringLayout.setOrientation(LinearLayout.VERTICAL);
        centeringLayout.setGravity(Gravity.CENTER_HORIZONTAL); 
        // This narrow-screen padding is replaced below when the screen is wider than 720 dp. Above
        // 1000 dp, a quarter of the width is kept empty on each side.
        centeringLayout.setPadding(basePadding*2, 0, basePadding*2, 0);

        if (screenWidthDp > 1000) {
            centeringLayout.setPadding(screenWidth/4, basePadding,
                                       screenWidth/4, basePadding);
        } else if (screenWidthDp > 720) {
            centeringLayout.setPadding(screenWidth/10, 0, screenWidth/10, 0);
        }
 
        // Toolbar
    
        Toolbar mToolTop = new Toolbar(this);

        // The toolbar must be installed as the action bar before getSupportActionBar is called.
        // Otherwise there is no action bar to enable the up arrow on.
        setSupportActionBar(mToolTop);

        mToolTop.setBackgroundColor(ContextCompat.getColor
                                   (this,2131099742));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mainLayout.addView(mToolTop);
    
       // Dark status bar icons in light mode

       if((getResources().getConfiguration().uiMode & 
          Configuration.UI_MODE_NIGHT_MASK) 
          ==  Configuration.UI_MODE_NIGHT_NO) {
           
           View decorView = getWindow().getDecorView();

           decorView.setSystemUiVisibility 
           (decorView.getSystemUiVisibility() | View.
                                               SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
       }

       getWindow().setStatusBarColor(ContextCompat.getColor
                                    (this,2131099742));

       // Section titles are 50 dp narrower than the screen, rounded to the nearest pixel. For
       // example, 1080 px at scale 2.0 gives 1080 - 100 + 0.5, truncated to 980.
       int tempWidth = (int)(screenWidth - 50*scale + 0.5f);

        int pad1 = (int) (scale*5)   ;

        // The minimum width of the two tappable labels is 200 dp, so they stay easy to tap even
        // with short text.
        float smallBox    = (scale*200);

        LinearLayout emailRowWrapper = new LinearLayout(this);
        emailRowWrapper.setOrientation(LinearLayout.VERTICAL);
        emailRowWrapper.setLayoutParams
           (new LinearLayout.LayoutParams(    
                                          LinearLayout.LayoutParams.MATCH_PARENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT 
                                          ) 
           );

        TextView emailRowTitleLabel = new TextView(this); 

        emailRowTitleLabel.setWidth(tempWidth);

        emailRowTitleLabel.setText("\n" + getString(2131886979));
        emailRowTitleLabel.setTextSize(textSize);
        emailRowTitleLabel.setBackgroundResource(2131230847);
        emailRowTitleLabel.setTextColor(ContextCompat.getColor
                                       (this,2131099762));
       
        emailRowTitleLabel.setTypeface(null, Typeface.BOLD);  

        // *****************************
        // Email types
        // ****************************

        LinearLayout ToRow = new LinearLayout(this);

        ToRow.setOrientation(LinearLayout.HORIZONTAL); 

        ToRow.setPadding(pad1, pad1, 
                         pad1, pad1);

        emailTypesLabel = new TextView(this);   
        emailTypesLabel.setText(getString(2131887080));
        emailTypesLabel.setMinWidth((int)smallBox);
        
        emailTypesLabel.setTextColor(ContextCompat.
                                     getColor(this,2131099682));
        emailTypesLabel.setPadding(pad1, pad1*2, pad1, pad1*2);
        emailTypesLabel.setTextSize(18);
        emailTypesLabel.setBackgroundResource(outValue.resourceId);
        // Tapping the label is the only way to change the email types. The picker then rewrites
        // this label's text and colour.
        emailTypesLabel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) { showEmailTypePicker(); }
        });

        ToRow.addView(emailTypesLabel); 

        // *****************************
        // Classes
        // *****************************

        TextView classesRowTitleLabel = new TextView(this); 

        classesRowTitleLabel.setWidth(tempWidth);

        classesRowTitleLabel.setText("\n" + getString(2131886304));
        classesRowTitleLabel.setTextSize(textSize);
        classesRowTitleLabel.setBackgroundResource(2131230847);

        classesRowTitleLabel.setTextColor(ContextCompat.
                                          getColor(this,2131099762));

        classesRowTitleLabel.setTypeface(null, Typeface.BOLD);  

        LinearLayout classesRowWrapper = new LinearLayout(this); 
        classesRowWrapper.setOrientation(LinearLayout.HORIZONTAL);
        classesRowWrapper.setPadding(pad1, pad1, 
                                     pad1, pad1);

        classesLabel = new TextView(this);
        classesLabel.setText(getString(2131887080));
        classesLabel.setMinWidth((int)smallBox);
        
        classesLabel.setTextColor(ContextCompat.getColor
                                   (this,2131099682));
        classesLabel.setPadding(pad1, pad1*2, pad1, pad1*2);
        classesLabel.setTextSize(18);
        classesLabel.setBackgroundResource(outValue.resourceId);
        // Tapping the label opens the class picker, which rewrites this label after the positive
        // button.
        classesLabel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) { showClassPicker(); }
        });

        classesRowWrapper.addView(classesLabel); 

        // ********************************
        // Options - BCC and Separator 
        // ********************************

        TextView optionsRowTitleLabel = new TextView(this); 

        optionsRowTitleLabel.setWidth(tempWidth);
        optionsRowTitleLabel.setText("\n" + getString(2131886479));
        optionsRowTitleLabel.setTextSize(textSize);
        optionsRowTitleLabel.setBackgroundResource(2131230847);

        optionsRowTitleLabel.setTextColor(ContextCompat.
                                          getColor(this,2131099762));
      
        optionsRowTitleLabel.setTypeface(null, Typeface.BOLD);

        // ****************************
        // BCC / CC
        // ****************************
     
        bccRow = new LinearLayout(this); 
        bccRow.setOrientation(LinearLayout.HORIZONTAL);
        bccCheckBox = new CheckBox(this);

        // The listener is attached before setChecked below. Restoring a saved checked state
        // therefore fires it once and writes the same value back to the preferences.
        bccCheckBox.setOnCheckedChangeListener
                   (new CompoundButton.
                       OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                bccEnabled = isChecked;
                prefsEditor.putBoolean("bccEnabled", bccEnabled);
                prefsEditor.commit();
            }
        });

        TextView bccTV = new TextView(this);  
        bccTV.setTextSize(16);
        bccTV.setTextColor(ContextCompat.getColor
                          (this,2131099763));
        bccTV.setText(getString(2131887332));

        bccRow.addView(bccCheckBox);
        bccRow.addView(bccTV);
        // The checkbox starts from the saved or default value. At send time sendEmail reads the
        // box itself.
        bccCheckBox.setChecked(bccEnabled);
        
        // ********************************
        // Email address separator - comma or semicolon
        // ********************************

        separatorRow = new LinearLayout(this);
        separatorRow.setOrientation(LinearLayout.HORIZONTAL);
        separatorRow.setPadding(pad1, pad1, 
                                pad1, pad1);

        separatorLabel = new TextView(this);
        // Shows the separator loaded from preferences. The picker later replaces this text when a
        // new separator is chosen.
        separatorLabel.setText("  " + emailSeparator + " ");
        separatorLabel.setTextSize(20);
        separatorLabel.setBackgroundColor(ContextCompat.getColor
                                         (this,2131099755));
        separatorLabel.setTextColor(Color.WHITE);
        separatorLabel.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View view) { showSeparatorPicker(); }
        });

        separatorTitle = new TextView(this);   
        separatorTitle.setText(getString(2131886482));
        separatorTitle.setPadding(pad1, 0, 0, 0);
        separatorTitle.setTextColor(ContextCompat.
                                   getColor(this,2131099763));
        separatorTitle.setTextSize(16);

        separatorRow.addView(separatorLabel);
        separatorRow.addView(separatorTitle);

        // ********************************
        // The above items are all part of Options grouping.
        // ********************************

        optionsColumn = new LinearLayout(this);
        optionsColumn.setOrientation(LinearLayout.VERTICAL); 
         
        // The options block is indented by three small paddings so it sits under its section
        // title.
        int ok = pad1*3;
        optionsColumn.setPadding(ok, 0, 0, 0);
        optionsColumn.addView(bccRow);
        optionsColumn.addView(separatorRow);

        // ***********************
        // Wrapper for the options column
        // ***********************

        LinearLayout buttonRowWrapper = new 
                     LinearLayout(this);        
        buttonRowWrapper.setOrientation(LinearLayout.VERTICAL);
        buttonRowWrapper.setGravity(Gravity.CENTER_VERTICAL);

        // Children are added in display order: types title and row, classes title and row, then
        // the options title and its column.
        emailRowWrapper.addView(emailRowTitleLabel); 
        emailRowWrapper.addView(ToRow); 

        emailRowWrapper.addView(classesRowTitleLabel); 
        emailRowWrapper.addView(classesRowWrapper);   
  
        emailRowWrapper.addView(optionsRowTitleLabel);

        buttonRowWrapper.addView(optionsColumn);

        emailRowWrapper.addView(buttonRowWrapper);
       
        // ************************
        // Push everything onto screen
        // ************************

        scrollView.addView(emailRowWrapper);
    
        // The scroll view sits inside the centering layout, so the side padding chosen above for
        // wide screens applies to the scrolling content.
        centeringLayout.addView(scrollView);

        mainLayout.addView(centeringLayout);

        setContentView(mainLayout);
    }

    // Toolbar menu: send and help icons.
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu must contain the email and help items that onPrepareOptionsMenu looks
        // up by id.
        getMenuInflater().inflate(R.menu.menu_bulk_messaging, menu);
        return true;
    }

   /**
    * Send checks the selections and either sends or explains what is
    * missing; help toggles the help overlay; home closes the activity.
    */
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        
            case R.id.action_email: 
   
                // The flags are refreshed before they are tested, so the check reflects every tap
                // made in either picker.
                updateClassAndTypeFlags();

                // All four combinations are covered: both selected sends; otherwise the alert
                // names whichever of classes or types is missing, or both joined by a blank line.
                if ( (noClassesSelected == false) && 
                     (noEmailTypesSelected == false) ) {

                      sendEmail();

                } else if ( (noClassesSelected == true) && 
                            (noEmailTypesSelected == false) ) {
                             showAlert
                            (getString(2131886123),
                             getString(2131887081)
                            ); 
                } else if ( (noClassesSelected == false) && 
                            (noEmailTypesSelected == true) ) {
                             showAlert
                            (getString(2131886123),
                             getString(2131886949)
                            );
                } else { showAlert
                        (getString(2131886123), 
                       (getString(2131887081) + "\n\n" +
                        getString(2131886949))
                        ); 
                }
                break;
          
            case R.id.action_help: 

                // The help action toggles the overlay. Hiding sets the newest overlay to GONE, and
                // a later show builds a fresh one.
                if ( helpOverlayShown == false ) { 
                     this.showHelpOverlay();
                } else { 
                         // Hide the overlay
                         helpOverlay.setVisibility(View.GONE); 
                         helpOverlayShown = false;
                }
                break;

            case android.R.id.home:   // Toolbar up arrow
                finish(); 
                break;

            default:
                break;
        }
        // Every branch falls through to the superclass result, including the ones this method has
        // already handled.
        return super.onOptionsItemSelected(item);
    }
   
    /**
     * Tints the menu icons.
     */

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        // Both items must exist in the inflated menu, because their icons are tinted without a
        // null check.
        MenuItem item = menu.findItem(R.id.action_email );
        MenuItem item2 = menu.findItem(R.id.action_help);

        // MULTIPLY blends each icon's pixels with the chosen colour, so both icons share the same
        // tint.
        item.getIcon().setColorFilter(ContextCompat.getColor
                                     (this,2131099762),
                                      PorterDuff.Mode.MULTIPLY);                              
        item2.getIcon().setColorFilter(ContextCompat.getColor
                                      (this,2131099762),
                                       PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

}
