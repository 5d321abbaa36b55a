/*
 * Shows one row per student from a comma-separated roster passed in the launching Intent. Each row
 * lets the teacher open a prepared message to that student's or their parents' phones, either
 * through the default SMS app or, when the com.whatsapp package is installed, through WhatsApp.
 * onCreate parses the extras into parallel arrays indexed by row, builds the layout, and tags each
 * send button with 100 plus its row so the shared click listeners can find that row again. The two
 * listeners rebuild the recipient list from the same arrays and the smsStudents and smsParents
 * flags, write a status into the row, and start an external activity whose message body depends on
 * the type extra. getCountryCode supplies a dialing prefix for WhatsApp numbers when no saved code
 * exists, and showMessageDialog reports a row with no usable number.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity started with extras that describe the roster and message; all per-row state lives in
 * fixed-size parallel arrays sized by capacity, so the roster must hold at most capacity rows.
 */
public class SMSIntentView extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Upper bound on rows; every per-row array below is allocated with this length when the object
     * is constructed, so changing the value later does not resize them.
     */
    public int capacity = 200;
    public int mode = Activity.MODE_PRIVATE;
    /**
     * Base padding unit in pixels, set in onCreate to 5 dp converted with scale; e.g. scale 2
     * gives 10 px, and rows use multiples of it.
     */
    public int spacing;

    public Display display;
    public int screenWidth;
    public int screenHeight;
    /**
     * Screen width divided by scale; compared against 500 to pick the centred or full-width
     * layout.
     */
    public int screenWidthDp;

    /**
     * Selects the message body: "attendance" for both send paths and "missingAssignment" for SMS
     * only; any other value sends no body. Must be non-null because the listeners call equals on
     * it.
     */
    public String type = "";

    /**
     * Recipient flags from the extras: the student flag uses studentPhones, and the parent flag
     * uses both parentPhones and guardianPhones.
     */
    public boolean smsStudents;
    public boolean smsParents;

    public int rowCount = 0;

    /**
     * Parallel arrays filled from the data extra; index i of each array belongs to the same
     * student row, and the listeners recover that index from a button tag.
     */
    public String[] firstNames = new String[capacity];
    public String[] lastNames = new String[capacity];
    public String[] studentIds = new String[capacity];
    public String[] studentPhones = new String[capacity];
    public String[] parentPhones = new String[capacity];
    public String[] guardianPhones = new String[capacity];
    /**
     * Holds the seventh field of each row; the value "UA" switches the attendance wording, and for
     * missing-assignment SMS the field is appended after the received-by text.
     */
    public String[] countryCodes = new String[capacity];

    public String className;
    public String assignmentTitle = "";
    public String assignmentInfo;
    public String dateTitle = "";

    public String uaDescription;
    public String tuDescription;

    /**
     * Pixels per dp passed by the caller; dp sizes here are multiplied by it and the screen width
     * is divided by it.
     */
    public float scale;

    /**
     * Send buttons per row; whatsAppButtons entries stay null when the package is absent, so each
     * access to them is guarded by whatsAppInstalled.
     */
    public ImageView[] smsButtons = new ImageView[capacity];
    public ImageView[] whatsAppButtons = new ImageView[capacity];

    /**
     * Per-row status text that the listeners overwrite with ready or no-number messages.
     */
    public TextView[] statusViews = new TextView[capacity];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", mode);
        prefsEditor = prefs.edit();

        // Assumes the extras bundle is present and that data is non-null; a missing bundle or data
        // string throws before any view is built.
        Bundle extras = getIntent().getExtras();

        scale = extras.getFloat("scale");
        type = extras.getString("type");
        smsStudents = extras.getBoolean("smsStudents");
        smsParents = extras.getBoolean("smsParents");

        className = extras.getString("className");
        uaDescription = extras.getString("UADescription");
        tuDescription = extras.getString("TUDescription");

        dateTitle = extras.getString("dateTitle");

        String data = extras.getString("data");
        assignmentInfo = extras.getString("assignmentInfo");
        String[] splitData = data.split(",");

        // Fields are read in groups of seven starting at index 1, with one leading and one
        // trailing field outside the groups; e.g. 16 fields give (16-2)/7 = 2 rows using indexes
        // 1-7 and 8-14. Integer division drops any partial group, and String.split discards
        // trailing empty fields, which can shorten the array.
        rowCount = (splitData.length-2)/7;

        spacing = (int) (5 * scale);

        assignmentTitle = extras.getString("assignmentTitle");
        dateTitle = extras.getString("dateTitle");

        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthDp = (int)(screenWidth/scale);

        boolean whatsAppInstalled = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so
            // reaching the next line means it is installed; this flag decides whether a WhatsApp
            // button is created in every row.
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            whatsAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsAppInstalled = false;
        }

        LinearLayout mainLinearLayout = new LinearLayout(this);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        Toolbar toolbar = new Toolbar(this);
        // The toolbar becomes the support action bar before getSupportActionBar is used below; the
        // Up arrow it enables is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mainLinearLayout.addView(toolbar);

        // In day mode the status bar is set to white below, so dark status bar icons are requested
        // to keep them visible; in night mode the flag is not added.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        ScrollView smsScrollView = new ScrollView(this);

        LinearLayout smsContainer = new LinearLayout(this);
        smsContainer.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds only one child, so it wraps a single vertical container and all rows
        // are added to that container.
        smsScrollView.addView(smsContainer);

        TextView heading = new TextView(this);
        heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        heading.setTextColor(ContextCompat.getColor(this, R.color.black));
        heading.setText(getString(R.string.select_class));
        mainLinearLayout.addView(heading);

        mainLinearLayout.addView(smsScrollView);

        int buttonLength;

        // On screens wider than 500 dp the rows are kept in a centred 500 dp column: e.g. 1440 px
        // at scale 2 is 720 dp, so each side gets (1440-1000)/2 = 220 px and the name and status
        // columns get 250 dp = 500 px each. Narrower screens give those columns half the pixel
        // width.
        if(screenWidthDp > 500) {
            int scrollViewMargins = (int)(screenWidth-(500*scale))/2;
            buttonLength = (int)(250*(scale));

            smsContainer.setPadding(scrollViewMargins,0,scrollViewMargins,spacing*2);
            heading.setPadding(scrollViewMargins,0,scrollViewMargins,spacing*2);
        } else {
            buttonLength = (int)(screenWidth*.50);

            smsContainer.setPadding(0,0,0,spacing*2);
            heading.setPadding(spacing*2,spacing,spacing*2,spacing);
        }

        // Precondition: rowCount must not exceed capacity, since every array write uses index i
        // directly.
        for(int i=0;i<rowCount;i++) {
            // Row i reads fields 7i+1 to 7i+7; e.g. row 1 reads indexes 8 to 14.
            firstNames[i] = splitData[7*i+1];
            lastNames[i] = splitData[7*i+2];
            studentIds[i] = splitData[7*i+3];
            studentPhones[i] = splitData[7*i+4];
            parentPhones[i] = splitData[7*i+5];
            guardianPhones[i] = splitData[7*i+6];
            countryCodes[i] = splitData[7*i+7];
            Log.e("TAPRO33", firstNames[i] + " - " + parentPhones[i]);

            LinearLayout smsRow = new LinearLayout(this);
            smsRow.setOrientation(LinearLayout.HORIZONTAL);
            smsRow.setPadding(spacing,spacing*2,spacing,spacing*2);
            smsRow.setGravity(Gravity.CENTER_VERTICAL);

            TextView studentName = new TextView(this);
            studentName.setText(firstNames[i]+" "+lastNames[i]);
            studentName.setWidth(buttonLength);
            studentName.setTextColor(ContextCompat.getColor(this, R.color.commonBlack));
            studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            smsButtons[i] = new ImageView(this);
            smsButtons[i].setImageResource(R.drawable.ic_chat_black_24dp);
            // Tag is 100 plus the row index, and both listeners subtract 100 to recover it, so row
            // 3 is tagged 103. The WhatsApp button gets the same tag.
            smsButtons[i].setTag(100+i);
            smsButtons[i].setPadding(spacing*2,0,spacing*2,0);
            smsButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.commonBlue), PorterDuff.Mode.MULTIPLY);
            smsButtons[i].setOnClickListener(smsClickListener);

            if(whatsAppInstalled) {
                whatsAppButtons[i] = new ImageView(this);
                whatsAppButtons[i].setImageResource(R.drawable.ic_whatsapp_symbol);
                whatsAppButtons[i].setPadding(spacing*2,0,spacing*2,0);
                whatsAppButtons[i].setTag(100+i);
                whatsAppButtons[i].setColorFilter(Color.rgb(37,211,102), PorterDuff.Mode.MULTIPLY);
                whatsAppButtons[i].setOnClickListener(whatsAppClickListener);
            }

            statusViews[i] = new TextView(this);
            statusViews[i].setPadding(spacing*3,spacing,spacing,spacing);
            statusViews[i].setWidth(buttonLength);
            statusViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            // Views are added in a fixed order: name, SMS icon, optional WhatsApp icon, then
            // status.
            smsRow.addView(studentName);
            smsRow.addView(smsButtons[i]);
            if(whatsAppInstalled) {
                smsRow.addView(whatsAppButtons[i]);
            }
            smsRow.addView(statusViews[i]);
            smsContainer.addView(smsRow);

            // Same test the listeners use to decide a number is present. With both flags false no
            // row qualifies, so every row shows the no-number status and loses its send buttons.
            if((smsStudents && !studentPhones[i].equals("")) || (smsParents && !parentPhones[i].equals("")) || (smsParents && !guardianPhones[i].equals(""))) {
                //student has phone number(s): do nothing
            } else {
                statusViews[i].setText(getString(R.string.no_phone_number));
                statusViews[i].setTextColor(ContextCompat.getColor(this, R.color.red));
                // GONE removes the icons from layout, so the status text moves left next to the
                // name.
                smsButtons[i].setVisibility(View.GONE);
                if(whatsAppInstalled) {
                    whatsAppButtons[i].setVisibility(View.GONE);
                }
            }
        }

        // Reached only with an empty roster; the heading and toolbar still show above this
        // message.
        if(rowCount == 0) {
            TextView noStudents = new TextView(this);
            noStudents.setTextColor(ContextCompat.getColor(this, R.color.red));
            noStudents.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            noStudents.setPadding(spacing*3,spacing*2,spacing,spacing);
            noStudents.setText("No students identified");
            smsContainer.addView(noStudents);
        }

        // The whole view tree is built in code and installed once, at the end of onCreate.
        setContentView(mainLinearLayout);
    }

    public View.OnClickListener whatsAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // view.getTag() returns the boxed Integer set in onCreate, which is cast and offset
            // back to the array index.
            int stuNumber = (int) view.getTag()-100;

            boolean phonePresent = false;
            if(smsStudents && !studentPhones[stuNumber].equals("")) { phonePresent = true; }
            if(smsParents && (!parentPhones[stuNumber].equals("")||!guardianPhones[stuNumber].equals(""))) { phonePresent = true; }

            if(phonePresent) {
                Intent whatsAppIntent = new Intent("android.intent.action.SEND");
                whatsAppIntent.setPackage("com.whatsapp");
                whatsAppIntent.setType("text/plain");

                // A saved whatsAppCode preference wins; only when it is empty is the device
                // locale's country looked up, e.g. locale country GB gives "44". getCountryCode
                // returns null for a country not in its table.
                String localCountryCode = getResources().getConfiguration().locale.getCountry();
                String schoolCountryCode = prefs.getString("whatsAppCode","");
                String countryCode;

                if(schoolCountryCode.equals("")) {
                    countryCode = getCountryCode(localCountryCode);
                } else {
                    countryCode = schoolCountryCode;
                }

                String recipients = "";

                if (smsStudents && !studentPhones[stuNumber].equals("")) {
                    String formattedPhoneStudent = studentPhones[stuNumber].replaceAll("[\\D]","");

                    if(formattedPhoneStudent.startsWith("0")) {
                        formattedPhoneStudent = formattedPhoneStudent.substring(1);
                    }
                    recipients += countryCode;
                    recipients += formattedPhoneStudent;
                    recipients += "@s.whatsapp.net";
                }

                if(smsParents) {
                    if (!parentPhones[stuNumber].equals("")) {
                        String formattedPhoneParent = parentPhones[stuNumber].replaceAll("[\\D]","");

                        if(formattedPhoneParent.startsWith("0")) {
                            formattedPhoneParent = formattedPhoneParent.substring(1);
                        }

                        // A comma is added only when an earlier number exists, so the list never
                        // starts with a separator, and the student, parent, guardian order is
                        // kept.
                        if(!recipients.equals("")) { recipients += ","; }

                        recipients += countryCode;
                        recipients += formattedPhoneParent;
                        recipients += "@s.whatsapp.net";
                    }

                    if (!guardianPhones[stuNumber].equals("")) {
                        String formattedPhoneGuardian = guardianPhones[stuNumber].replaceAll("[\\D]","");

                        if(formattedPhoneGuardian.startsWith("0")) {
                            formattedPhoneGuardian = formattedPhoneGuardian.substring(1);
                        }

                        if(!recipients.equals("")) { recipients += ","; }
                        recipients += countryCode;
                        recipients += formattedPhoneGuardian;
                        recipients += "@s.whatsapp.net";
                    }
                }

                whatsAppIntent.putExtra("jid", recipients);

                // The status is set to ready before the external app opens, so it reads ready even
                // if the user leaves that app without sending.
                statusViews[stuNumber].setText(getString(R.string.ready_to_send));
                statusViews[stuNumber].setTextColor(ContextCompat.getColor(SMSIntentView.this, R.color.commonBlue));

                // Only attendance adds text; for any other type the share opens with recipients
                // but no message. A row whose seventh field is "UA" gets a message that starts
                // with the student's name and uses uaDescription, and every other row uses the
                // message_with_name wording with tuDescription.
                if(type.equals("attendance")) {
                    if(countryCodes[stuNumber].equals("UA")) {
                        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, firstNames[stuNumber] + " " + lastNames[stuNumber] + " " + getString(R.string.sms_message_school) + " " + uaDescription + " " + getString(R.string.sms_message_class) + " " + className + " " + dateTitle);
                    } else {
                        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_with_name) + " " + tuDescription + " " + getString(R.string.sms_message_class) + " " + className + " " + dateTitle);
                    }
                }

                startActivity(whatsAppIntent);
            } else {
                // Shows a modal notice and marks the row red when neither flag finds a number for
                // it.
                String addPhoneNumberTitle = getString(R.string.no_phone);
                String addPhoneNumberMessage = getString(R.string.add_phoneNumber);
                showMessageDialog(addPhoneNumberTitle,addPhoneNumberMessage);
                statusViews[stuNumber].setText(getString(R.string.no_phone_number));
                statusViews[stuNumber].setTextColor(ContextCompat.getColor(SMSIntentView.this, R.color.red));
            }
        }
    };


    /**
     * Opens a compose screen in an SMS app. Numbers are reduced to digits without a country prefix
     * and joined with semicolons into an smsto: URI, and the body goes in the sms_body extra.
     */
    public View.OnClickListener smsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int stuNumber = (int) view.getTag()-100;

            boolean phonePresent = false;
            if(smsStudents && !studentPhones[stuNumber].equals("")) { phonePresent = true; }
            if(smsParents && (!parentPhones[stuNumber].equals("")||!guardianPhones[stuNumber].equals(""))) { phonePresent = true; }

            // Unlike the WhatsApp listener, there is no branch for a missing number, so a tap then
            // does nothing.
            if(phonePresent) {
                // Get the default SMS app package name
                String smsPackage = Telephony.Sms.getDefaultSmsPackage(SMSIntentView.this);
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setType("text/plain");
                String smsRecipients ="";
                if(smsStudents && !studentPhones[stuNumber].equals("")) {
                    smsRecipients += studentPhones[stuNumber].replaceAll("[\\D]","");
                }

                if(smsParents) {
                    if (!parentPhones[stuNumber].equals("")) {
                        // A semicolon is inserted only between numbers; e.g. student "555-0100"
                        // and parent "555 0101" give "smsto:5550100;5550101".
                        if(!smsRecipients.equals("")) {
                            smsRecipients += ";";
                            smsRecipients += parentPhones[stuNumber].replaceAll("[\\D]","");
                        } else {
                            smsRecipients += parentPhones[stuNumber].replaceAll("[\\D]","");
                        }
                    }

                    if(!guardianPhones[stuNumber].equals("")) {
                        if(!smsRecipients.equals("")) {
                            smsRecipients += ";";
                            smsRecipients += guardianPhones[stuNumber].replaceAll("[\\D]","");
                        } else {
                            smsRecipients += guardianPhones[stuNumber].replaceAll("[\\D]","");
                        }
                    }
                }
                i.setData(Uri.parse("smsto:" + smsRecipients));

                statusViews[stuNumber].setText(getString(R.string.ready_to_send));
                statusViews[stuNumber].setTextColor(ContextCompat.getColor(SMSIntentView.this, R.color.commonBlue));

                // The attendance wording matches the WhatsApp listener. missingAssignment joins
                // the name, a newline, assignmentInfo, the received-by text and the row's seventh
                // field, with no spaces added between the last three. Other types send no body.
                if(type.equals("attendance")) {
                    if(countryCodes[stuNumber].equals("UA")) {
                        i.putExtra("sms_body",firstNames[stuNumber]+" "+lastNames[stuNumber]+" "+getString(R.string.sms_message_school)+" "+uaDescription+" "+getString(R.string.sms_message_class)+" "+className+" "+dateTitle);
                        } else {
                        i.putExtra("sms_body",getString(R.string.message_with_name)+" "+tuDescription+" "+getString(R.string.sms_message_class)+" "+className+" "+dateTitle);
                    }
                } else if(type.equals("missingAssignment")) {
                        i.putExtra("sms_body",firstNames[stuNumber]+" "+lastNames[stuNumber]+"\n"+assignmentInfo+getString(R.string.sms_message_received_by)+countryCodes[stuNumber]);
                }

                // When a default SMS app is reported, the intent is limited to it; with null, any
                // app handling smsto may be offered.
                if (smsPackage != null) i.setPackage(smsPackage);

                // createChooser wraps the intent, and the null title leaves the chooser's title to
                // the system.
                Intent chooserIntent = Intent.createChooser(i, null);

                startActivity(chooserIntent);
            }
        }
    };

    /**
     * Maps an ISO country code to its dialing prefix by building a HashMap from the flat pair
     * table on every call. Returns null for an unknown or empty code, and if a key appeared twice
     * the later pair would win.
     */
    public String getCountryCode(String countryCodeValue){
        //pairs of ISO country code and dialing code

        String[] codes_country_code_array={
                "AF","93",
                "AE","971",
                "AL","355",
                "AN","599",
                "AS","1",
                "AD","376",
                "AO","244",
                "AI","1",
                "AG","1",
                "AR","54",
                "AM","374",
                "AW","297",
                "AU","61",
                "AT","43",
                "AZ","994",
                "BS","1",
                "BH","973",
                "BF","226",
                "BI","257",
                "BD","880",
                "BB","1",
                "BY","375",
                "BE","32",
                "BZ","501",
                "BJ","229",
                "BM","1",
                "BT","975",
                "BA","387",
                "BW","267",
                "BR","55",
                "BG","359",
                "BO","591",
                "BL","590",
                "BN","673",
                "CC","61",
                "CD","243",
                "CI","225",
                "KH","855",
                "CM","237",
                "CA","1",
                "CV","238",
                "KY","345",
                "CF","236",
                "CH","41",
                "CL","56",
                "CN","86",
                "CX","61",
                "CO","57",
                "KM","269",
                "CG","242",
                "CK","682",
                "CR","506",
                "CU","53",
                "CY","357",
                "CZ","420",
                "DE","49",
                "DK","45",
                "DJ","253",
                "DM","1",
                "DO","1",
                "DZ","213",
                "EC","593",
                "EG","20",
                "ER","291",
                "EE","372",
                "ES","34",
                "ET","251",
                "FM","691",
                "FK","500",
                "FO","298",
                "FJ","679",
                "FI","358",
                "FR","33",
                "GB","44",
                "GF","594",
                "GA","241",
                "GS","500",
                "GM","220",
                "GE","995",
                "GH","233",
                "GI","350",
                "GQ","240",
                "GR","30",
                "GG","44",
                "GL","299",
                "GD","1",
                "GP","590",
                "GU","1",
                "GT","502",
                "GN","224",
                "GW","245",
                "GY","595",
                "HT","509",
                "HR","385",
                "HN","504",
                "HU","36",
                "HK","852",
                "IR","98",
                "IM","44",
                "IL","972",
                "IO","246",
                "IS","354",
                "IN","91",
                "ID","62",
                "IQ","964",
                "IE","353",
                "IT","39",
                "JM","1",
                "JP","81",
                "JO","962",
                "JE","44",
                "KP","850",
                "KR","82",
                "KZ","7",
                "KE","254",
                "KI","686",
                "KW","965",
                "KG","996",
                "KN","1",
                "LC","1",
                "LV","371",
                "LB","961",
                "LK","94",
                "LS","266",
                "LR","231",
                "LI","423",
                "LT","370",
                "LU","352",
                "LA","856",
                "LY","218",
                "MO","853",
                "MK","389",
                "MG","261",
                "MW","265",
                "MY","60",
                "MV","960",
                "ML","223",
                "MT","356",
                "MH","692",
                "MQ","596",
                "MR","222",
                "MU","230",
                "MX","52",
                "MC","377",
                "MN","976",
                "ME","382",
                "MP","1",
                "MS","1",
                "MA","212",
                "MM","95",
                "MF","590",
                "MD","373",
                "MZ","258",
                "NA","264",
                "NR","674",
                "NP","977",
                "NL","31",
                "NC","687",
                "NZ","64",
                "NI","505",
                "NE","227",
                "NG","234",
                "NU","683",
                "NF","672",
                "NO","47",
                "OM","968",
                "PK","92",
                "PM","508",
                "PW","680",
                "PF","689",
                "PA","507",
                "PG","675",
                "PY","595",
                "PE","51",
                "PH","63",
                "PL","48",
                "PN","872",
                "PT","351",
                "PR","1",
                "PS","970",
                "QA","974",
                "RO","40",
                "RE","262",
                "RS","381",
                "RU","7",
                "RW","250",
                "SM","378",
                "SA","966",
                "SN","221",
                "SC","248",
                "SL","232",
                "SG","65",
                "SK","421",
                "SI","386",
                "SB","677",
                "SH","290",
                "SD","249",
                "SR","597",
                "SZ","268",
                "SE","46",
                "SV","503",
                "ST","239",
                "SO","252",
                "SJ","47",
                "SY","963",
                "TW","886",
                "TZ","255",
                "TL","670",
                "TD","235",
                "TJ","992",
                "TH","66",
                "TG","228",
                "TK","690",
                "TO","676",
                "TT","1",
                "TN","216",
                "TR","90",
                "TM","993",
                "TC","1",
                "TV","688",
                "UG","256",
                "UA","380",
                "US","1",
                "UY","598",
                "UZ","998",
                "VA","379",
                "VE","58",
                "VN","84",
                "VG","1",
                "VI","1",
                "VC","1",
                "VU","678",
                "WS","685",
                "WF","681",
                "YE","967",
                "YT","262",
                "ZA","27",
                "ZM","260",
                "ZW","263"
        };
        Map<String, String> countryAreaCode_map = new HashMap<String, String>();

        // There are length/2 pairs: element 2i is the key and 2i+1 the value, e.g. i=0 maps "AF"
        // to "93".
        for (int i=0 ; i<codes_country_code_array.length/2; i++) {
            countryAreaCode_map.put(codes_country_code_array[2*i],codes_country_code_array[2*i+1]);
        }

        return countryAreaCode_map.get(countryCodeValue);
    }
    /**
     * Shows a modal alert that the back key cannot dismiss. The only way out is the OK button,
     * whose empty listener relies on the dialog closing itself after a button click.
     */
    public void showMessageDialog(String sTitle, String sMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).
                setTitle(sTitle).
                setMessage(sMessage).
                setCancelable(false).
                setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sms_intent_view, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * The Up arrow arrives as android.R.id.home; finish closes the screen, and the call still
     * falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close this screen when the Home/Up button is pressed.
        if(item.getItemId() == android.R.id.home)
            this.finish();
        return super.onOptionsItemSelected(item);
    }
}
