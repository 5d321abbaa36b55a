/*
 * Settings screen that lets the user set a dial-code prefix and link a Gmail account that sends
 * mail through the Gmail API. onCreate reads the launch extras and display size, builds the whole
 * view tree in code, and restores the saved dial code and account from the "UserDB" preferences.
 * Tapping the account row starts the chain in checkSendPrerequisites: a Play services check, then
 * the account picker, then a network check, with each outside step coming back through
 * onActivityResult. Once an account is picked it is saved and a test email is sent to itself by
 * SendEmailTask. The credential, gmailService and accountName fields are shared state that the
 * listeners, the result handler and the background task all read and replace.
 */
package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;
import com.revenuecat.purchases.Purchases;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Activity that builds its layout by hand and implements the EasyPermissions callbacks, so that
 * permission results forwarded from onRequestPermissionsResult can reach this object.
 */
public class SettingsBulkEmailOptions extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks {
    /**
     * OAuth2 credential limited to GMAIL_SCOPES; its selected account name decides whether a Gmail
     * service can be built. It is only created when the market is not "Amazon", so it stays null
     * in that case.
     */
    public GoogleAccountCredential credential;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int prefsMode=Context.MODE_PRIVATE;
    /**
     * Base spacing in pixels, equal to five density units, so with a scale of 2.0 it is 10 px.
     */
    public int paddingUnit;
    /**
     * widthDp is the screen width in density units, used to pick the side padding for wide
     * screens.
     */
    public int screenWidth,screenHeight,widthDp;
    public Display display;
    public float scale;

    public LinearLayout accountSection;
    /**
     * Digits of the dial-code prefix with no leading "+"; it is loaded from preferences and falls
     * back to the locale's code when the stored value is empty.
     */
    public String whatsAppCode = "";
    public TextView accountNameView;
    /**
     * accountName mirrors the "GmailAccountName" preference and is null while no account is
     * linked; marketName comes from the launch extras and switches the account behaviour.
     */
    public String marketName,accountName;
    public int textSize;

    /**
     * Row holding the setup button; it is only visible while an account is linked.
     */
    public LinearLayout accountButtonRow;
    /**
     * Gmail client built from the credential once an account is selected; it is set back to null
     * when the account is removed.
     */
    public Gmail gmailService;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's ripple background so the clickable account row can show touch
        // feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        prefs = getSharedPreferences("UserDB",prefsMode);
        prefsEditor = prefs.edit();
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        marketName = extras.getString("market");
        // Example: a scale of 3.0 gives (int)(5 * 3.0) = 15 px.
        paddingUnit = (int) (5 * scale);
        if (this.deviceType.equals("ltablet")) {
            textSize=16;
        } else if (this.deviceType.equals("mtablet")) {
            textSize=14;
        } else{
            textSize=14;
        }
        // Phones are locked to portrait; only the two tablet types may rotate.
        if (!(this.deviceType.equals("ltablet") || this.deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        smsHeaderText=prefs.getString("smsHeaderText", "");
        whatsAppCode=prefs.getString("whatsAppCode", "");
        // An empty stored code means the user never set one, so the region of the current locale
        // is looked up in getDialCode instead. The result is not written back, so it is looked up
        // again on each launch.
        if(whatsAppCode.equals("")) {
            String countryCode=getResources().getConfiguration().locale.getCountry();
            whatsAppCode = getDialCode(countryCode);
        }

        if (!marketName.equals("Amazon")) {
            credential = GoogleAccountCredential.usingOAuth2(
                    this, Arrays.asList(SettingsBulkEmailOptions.GMAIL_SCOPES))
                    .setBackOff(new ExponentialBackOff());
            // Restores the previously linked account, or null if none was saved.
            accountName=prefs.getString("GmailAccountName", null);
        }
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts pixels to density units, for example 1080 px / 3.0 = 360 dp.
        widthDp = (int) (screenWidth / scale);

        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLightBitDark));
        final LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        // Wide screens get side margins: above 900 dp each side gets a quarter of the width (2560
        // px leaves 1280 px of content), and above 600 dp each side gets a tenth. Narrower screens
        // get no side padding.
        if (widthDp > 900) {
            outerLayout.setPadding(screenWidth / 4, paddingUnit, screenWidth / 4, paddingUnit);
        } else if (widthDp > 600) {
            outerLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
        }

        Toolbar toolbar = new Toolbar(this);
        // The toolbar is created in code and installed as the action bar, so the up arrow is
        // handled as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLightBitDark));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.button_label_settings));
        linearLayout.addView(toolbar);
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        // Dark status bar icons when not in night mode
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorLightBitDark));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        int padding = (int) (scale * 5);
        LinearLayout mainLinearLayout = new LinearLayout(this);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textViewPhoneCode = new TextView(this);
        textViewPhoneCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+2);
        textViewPhoneCode.setTextColor(ContextCompat.getColor(this, R.color.colorAccentBit));
        textViewPhoneCode.setText(getString(R.string.country_code));
        textViewPhoneCode.setTypeface(null,Typeface.BOLD);
        textViewPhoneCode.setPadding(padding * 2, padding * 2, padding, padding);
        TextView textViewPhoneCode2 = new TextView(this);
        textViewPhoneCode2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+2);
        textViewPhoneCode2.setTextColor(ContextCompat.getColor(this, R.color.colorAccentBit));
        textViewPhoneCode2.setText(getString(R.string.bulk_whats_code));
        textViewPhoneCode2.setPadding(padding * 2, padding * 2, padding, padding);
        phoneCodeView = new TextView(this);
        // Shows the code with a "+" in front, for example "+44".
        phoneCodeView.setText("+" + whatsAppCode);
        phoneCodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+5);
        phoneCodeView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryBit));
        phoneCodeView.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);
        // Tapping the code opens the edit dialog, which saves the new value and updates this
        // label.
        phoneCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneCodeDialog();
            }
        });
        TextView textViewGmailAccount2 = new TextView(this);
        textViewGmailAccount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2);
        textViewGmailAccount2.setTextColor(ContextCompat.getColor(this, R.color.colorAccentBit));
        textViewGmailAccount2.setText(getString(R.string.gmail_description_seven));
        textViewGmailAccount2.setPadding(padding * 2, padding * 2, padding, padding);
        TextView textViewGmailAccount = new TextView(this);
        textViewGmailAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+2);
        textViewGmailAccount.setTextColor(ContextCompat.getColor(this, R.color.colorAccentBit));
        textViewGmailAccount.setText(getString(R.string.settings_gmail_label));
        textViewGmailAccount.setTypeface(null, Typeface.BOLD);
        textViewGmailAccount.setPadding(padding * 2, padding * 2, padding, padding);
        subtitleView = new TextView(this);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+2);
        subtitleView.setTextColor(ContextCompat.getColor(this,R.color.colorAccentBit));
        subtitleView.setText(getString(R.string.gmail_description_three));
        subtitleView.setPadding(padding*2,padding*4,padding,padding);
        footerView = new TextView(this);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2);
        footerView.setTextColor(ContextCompat.getColor(this,R.color.colorAccentBit));
        footerView.setText(getString(R.string.gmail_description_footer));
        footerView.setPadding(padding * 2, padding * 2, padding, padding * 2);
        final LinearLayout emailSettingsLayout= new LinearLayout(this);
        emailSettingsLayout.setOrientation(LinearLayout.HORIZONTAL);
        emailSettingsLayout.setGravity(Gravity.CENTER_VERTICAL);
        emailSettingsLayout.setPadding(padding*3, padding*2, padding, padding*3);
        accountSection=new LinearLayout(this);
        accountSection.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout accountNameLayout= new LinearLayout(this);
        accountNameLayout.setOrientation(LinearLayout.VERTICAL);
        accountNameLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountNameLayout.setPadding(padding * 3, padding * 2, padding, padding * 2);
        accountNameLayout.setClickable(true);
        accountNameLayout.setBackgroundResource(outValue.resourceId);

        accountNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the "Google" and "SS" markets, a tap with no linked account starts the
                // prerequisite chain that ends in the account picker. With an account already
                // linked, the tap only shows an alert, so the account has to be removed with a
                // long press first.
                if(marketName.equals("Google")  || marketName.equals("SS")) {
                    if(accountName==null) {
                        runSendCheck(SettingsBulkEmailOptions.this);
                    } else {
                        showAlert(getString(R.string.alert_title),getString(R.string.gmail_already_registered));
                    }
                } else if (marketName.equals("Amazon")) {

                }
            }
        });
        // A long press unlinks the account: it clears the preference and the field, hides the
        // setup row, and replaces the credential with a fresh one that has no selected account.
        // Without the new credential, the old selected name would still satisfy the setup button
        // and checkSendPrerequisites.
        accountNameLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                accountNameView.setText(getString(R.string.empty_account));
                prefsEditor.remove("GmailAccountName");
                accountName=null;
                // commit writes synchronously, so the removal is on disk before the toast appears.
                prefsEditor.commit();
                accountNameView.setTextColor(Color.RED);
                accountButtonRow.setVisibility(View.GONE);
                credential = GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(getGmailScopes()))
                        .setBackOff(new ExponentialBackOff());
                gmailService=null;
                showToastFor(SettingsBulkEmailOptions.this, getString(R.string.remove_account));
                return true;
            }
        });

        TextView textViewAccountCaption1 = new TextView(this);
        textViewAccountCaption1.setText(getString(R.string.gmail_account));
        textViewAccountCaption1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 3);
        textViewAccountCaption1.setTextColor(ContextCompat.getColor(this, R.color.colorAccentBit));
        accountNameView = new TextView(this);
        accountNameView.setText(getString(R.string.empty_account));
        accountNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2);
        accountNameView.setTextColor(ContextCompat.getColor(this, R.color.colorRedDark));
        accountNameLayout.addView(textViewAccountCaption1);
        accountNameLayout.addView(accountNameView);

        accountButtonRow = new LinearLayout(this);
        accountButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        accountButtonRow.setGravity(Gravity.CENTER_VERTICAL);
        accountButtonRow.setPadding(padding * 3, padding * 2, padding, padding * 2);
        final Button buttonSetupAccount = new Button(this);
        buttonSetupAccount.setText(" " + getString(R.string.setup_account) + " ");
        buttonSetupAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        buttonSetupAccount.setPadding(padding, padding, padding, padding);
        // Only does something when the credential already has a selected account. It rebuilds the
        // Gmail client and sends a test message to the account itself, which also brings up any
        // authorization prompt needed for the send scope.
        buttonSetupAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (credential.getSelectedAccountName() != null) {
                    if (isOnline(SettingsBulkEmailOptions.this)) {
                        gmailService = new Gmail.Builder(httpTransport, jsonFactory, credential)
                                .setApplicationName(getString(R.string.app_name))
                                .build();
                        (new SendEmailTask()).execute(new String[]{"hi", null, null});
                    } else {
                        showToastFor(SettingsBulkEmailOptions.this, "No network connection available.");
                    }
                }

            }
        });
        accountButtonRow.addView(buttonSetupAccount);
        // Only the "Google" market restores a saved account into the credential and builds the
        // Gmail client at startup; other markets keep the default red "empty" label.
        if(marketName.equals("Google")) {
            if (accountName != null) {
                accountNameView.setText(accountName);
                credential.setSelectedAccountName(accountName);
                accountButtonRow.setVisibility(View.VISIBLE);
                accountNameView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));
                gmailService = new Gmail.Builder(httpTransport, jsonFactory, credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            } else {
                accountNameView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                accountButtonRow.setVisibility(View.GONE);
            }
        }
        LinearLayout TextLayout = new LinearLayout(this);
        TextLayout.setOrientation(LinearLayout.VERTICAL);
        accountSection.addView(accountNameLayout);
        accountSection.addView(accountButtonRow);
        TextLayout.addView(textViewPhoneCode);
        TextLayout.addView(textViewPhoneCode2);
        TextLayout.addView(phoneCodeView);
        TextLayout.addView(textViewGmailAccount);
        TextLayout.addView(textViewGmailAccount2);
        TextLayout.addView(footerView);
        TextLayout.addView(accountSection);
        // In portrait the text block is wrapped in one more vertical layout before going into the
        // padded outer layout; in landscape it is added directly.
        if(screenWidth<screenHeight) {
            mainLinearLayout.addView(TextLayout);
            outerLayout.addView(mainLinearLayout);
        } else {
            outerLayout.addView(TextLayout);
        }
        scrollView.addView(outerLayout);
        linearLayout.addView(scrollView);
        setContentView(linearLayout);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);

        return true;
    }
    /**
     * The home/up button closes this screen; every other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    public TextView phoneCodeView;
    public String deviceType;
    /**
     * Dialog for editing the dial code, prefilled with the current value and with the caret at the
     * end. OK stores the trimmed text, and Cancel only hides the keyboard.
     */
    public void showPhoneCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.bulk_whats_code_title));
        builder.setMessage(getString(R.string.bulk_whats_code_2));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);
        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(getString(R.string.number_code));
        input.setText(whatsAppCode);
        // Set after the text input type, so the phone keypad is the type that takes effect.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setSingleLine(true);
        input.setSelection(input.length(), input.length());
        linearLayout.addView(input);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type without first tapping the field; both
        // buttons hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        builder.setView(linearLayout);
        builder.setPositiveButton(getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed text is saved even when empty, so an empty entry makes the next
                // launch fall back to the locale code.
                whatsAppCode = input.getText().toString().trim();
                prefsEditor.putString("whatsAppCode", whatsAppCode);
                prefsEditor.commit();
                // On an empty entry the field falls back to the locale's dial code, while the
                // label keeps showing the old value; only a non-empty entry updates the label.
                if (whatsAppCode.equals("")) {
                    if (whatsAppCode.equals("")) {
                        String countryCode=getResources().getConfiguration().locale.getCountry();
                        whatsAppCode = getDialCode(countryCode);

                    }
                } else {
                    phoneCodeView.setText("+" + whatsAppCode);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        builder.show();
    }
    /**
     * Maps a two-letter region code to its dial-code digits. The array alternates a code and its
     * digits, so the loop steps by two and pairs rl[i] with rl[i+1]. A region not in the table
     * gives null.
     */
    public String getDialCode(String countryCode) {
        String[] rl = {"AF","93","AE","971","AL","355","AN","599","AS","1","AD","376","AO","244","AI","1","AG","1","AR","54","AM","374","AW","297","AU","61","AT","43","AZ","994","BS","1","BH","973","BF","226","BI","257","BD","880","BB","1","BY","375","BE","32","BZ","501","BJ","229","BM","1","BT","975","BA","387","BW","267","BR","55","BG","359","BO","591","BL","590","BN","673","CC","61","CD","243","CI","225","KH","855","CM","237","CA","1","CV","238","KY","345","CF","236","CH","41","CL","56","CN","86","CX","61","CO","57","KM","269","CG","242","CK","682","CR","506","CU","53","CY","357","CZ","420","DE","49","DK","45","DJ","253","DM","1","DO","1","DZ","213","EC","593","EG","20","ER","291","EE","372","ES","34","ET","251","FM","691","FK","500","FO","298","FJ","679","FI","358","FR","33","GB","44","GF","594","GA","241","GS","500","GM","220","GE","995","GH","233","GI","350","GQ","240","GR","30","GG","44","GL","299","GD","1","GP","590","GU","1","GT","502","GN","224","GW","245","GY","595","HT","509","HR","385","HN","504","HU","36","HK","852","IR","98","IM","44","IL","972","IO","246","IS","354","IN","91","ID","62","IQ","964","IE","353","IT","39","JM","1","JP","81","JO","962","JE","44","KP","850","KR","82","KZ","7","KE","254","KI","686","KW","965","KG","996","KN","1","LC","1","LV","371","LB","961","LK","94","LS","266","LR","231","LI","423","LT","370","LU","352","LA","856","LY","218","MO","853","MK","389","MG","261","MW","265","MY","60","MV","960","ML","223","MT","356","MH","692","MQ","596","MR","222","MU","230","MX","52","MC","377","MN","976","ME","382","MP","1","MS","1","MA","212","MM","95","MF","590","MD","373","MZ","258","NA","264","NR","674","NP","977","NL","31","NC","687","NZ","64","NI","505","NE","227","NG","234","NU","683","NF","672","NO","47","OM","968","PK","92","PM","508","PW","680","PF","689","PA","507","PG","675","PY","595","PE","51","PH","63","PL","48","PN","872","PT","351","PR","1","PS","970","QA","974","RO","40","RE","262","RS","381","RU","7","RW","250","SM","378","SA","966","SN","221","SC","248","SL","232","SG","65","SK","421","SI","386","SB","677","SH","290","SD","249","SR","597","SZ","268","SE","46","SV","503","ST","239","SO","252","SJ","47","SY","963","TW","886","TZ","255","TL","670","TD","235","TJ","992","TH","66","TG","228","TK","690","TO","676","TT","1","TN","216","TR","90","TM","993","TC","1","TV","688","UG","256","UA","380","US","1","UY","598","UZ","998","VA","379","VE","58","VN","84","VG","1","VI","1","VC","1","VU","678","WS","685","WF","681","YE","967","YT","262","ZA","27","ZM","260","ZW","263"};

        Map<String, String> locations = new HashMap<>();

        // rl has an even length, so rl[i+1] is always inside the array.
        for (int i=0; i < rl.length; i+=2){
            locations.put(rl[i],rl[i+1]);
        }
        return locations.get(countryCode);
    }
    /**
     * Runs one step of the send setup at a time. If Play services are missing it may show a
     * resolution dialog; if no account is selected it opens the picker; otherwise it only checks
     * connectivity. The dialog and the picker both return through onActivityResult, which calls
     * this method again, so the chain moves on one step per round.
     */
    public final void checkSendPrerequisites() {
        if(!isPlayServicesAvailable()) {
            checkPlayServices();
        } else if(credential.getSelectedAccountName()==null) {
            chooseAccount();
        } else {
            hasNetworkConnection();
        }
    }
    /**
     * Static wrapper so listeners can run the prerequisite chain through an explicit activity
     * reference.
     */
    public static void runSendCheck(SettingsBulkEmailOptions view0) {
        view0.checkSendPrerequisites();
    }
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.button_label_close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * EasyPermissions calls this method again when the permission request with this code is
     * granted. With a saved account name it selects that account and re-enters the chain, which
     * then reaches the network branch because the credential now has a name, so the recursion
     * stops there.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (accountName != null) {
            credential.setSelectedAccountName(accountName);
            checkSendPrerequisites();
        } else {
            // Start a dialog from which the user can choose an account
            startActivityForResult(
                    credential.newChooseAccountIntent(),
                    REQUEST_ACCOUNT_PICKER);
        }
    }
    /**
     * Distinct request codes that onActivityResult and EasyPermissions use to tell apart which
     * outside step has returned.
     */
    private final static int REQUEST_ACCOUNT_PICKER = 1000;
    private final static int REQUEST_AUTHORIZATION = 1001;
    private final static int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private final static int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    /**
     * Grants permission to send mail only; the credential is created with this scope list in
     * onCreate and again after an account is removed.
     */
    public static final String[] GMAIL_SCOPES = { "https://www.googleapis.com/auth/gmail.send" };
    public static final File CREDENTIALS_DIR = new File(System.getProperty("user.home"), ".credentials/gmail-java-quickstart");

    public static String[] getGmailScopes() {
        return GMAIL_SCOPES;
    }

    /**
     * Builds a plain-text MIME message in a default Session with empty properties. No SMTP
     * settings are needed because the message is only serialized and passed to the Gmail API. A
     * malformed address makes InternetAddress throw.
     */
    public static MimeMessage createEmail(String to, String from, String subject, String bodyText) throws MessagingException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);
        MimeMessage email = new MimeMessage(session);
        InternetAddress toAddress = new InternetAddress(to);
        InternetAddress fromAddress = new InternetAddress(from);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }
    /**
     * Sends through the Gmail API as the given user. A missing-consent error starts the
     * authorization activity, and its result re-runs the prerequisite chain. Any other failure is
     * only logged, so the caller returns normally either way.
     */
    public void sendEmail(Gmail gService, String user, MimeMessage email0) throws IOException {
        try {
            Message message = toGmailMessage(email0);
            Message message2 = gService.users().messages().send(user, message).execute();
        } catch (UserRecoverableAuthIOException e) {
            e.printStackTrace();
            startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
        } catch(Exception e) {
            Log.e("TAPro3",e.toString());
        }
    }

    /**
     * Gmail's send call takes the full RFC 822 message as base64url text in the raw field. The
     * MIME message is therefore written to a byte buffer and encoded with the URL-safe alphabet.
     */
    public static Message toGmailMessage(MimeMessage mimeMessage) throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        mimeMessage.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();
        String encodedString = BaseEncoding.base64Url().encode(bytes);
        Message message = new Message();
        message.setRaw(encodedString);
        return message;
    }


    /**
     * True only when an active network exists and reports itself connected; airplane mode gives a
     * null network and therefore false.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }
    public static boolean isOnline(SettingsBulkEmailOptions view0) {
        return view0.hasNetworkConnection();
    }

    /**
     * Strict check: any status other than SUCCESS, including one the user could fix by updating,
     * counts as unavailable.
     */
    private boolean isPlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Shows Google's resolution dialog only for errors the user can fix. For other errors nothing
     * is shown, and the chain stops here.
     */
    public final void checkPlayServices() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(resultCode)) {
            showPlayServicesError(resultCode);
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List list) {
        // Do nothing.
    }

    @Override
    public void onPermissionsDenied(int requestCode, List list) {
        // Do nothing.
    }
    /**
     * Static wrapper that shows a long toast through the given activity.
     */
    public static void showToastFor(SettingsBulkEmailOptions view0, String message) {

        view0.showToast(message);

    }
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is registered with REQUEST_GOOGLE_PLAY_SERVICES, so a successful fix re-enters
     * checkSendPrerequisites in onActivityResult.
     */
    public void showPlayServicesError(int resultCode) {
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == RESULT_OK) {
                    checkSendPrerequisites();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // The picker may return with no data or be cancelled; in those cases nothing
                // changes and the row stays unlinked.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    final String accountName=data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        accountButtonRow.setVisibility(View.VISIBLE);
                        credential.setSelectedAccountName(accountName);
                        // Linking an account selects it, rebuilds the Gmail client, tags the
                        // RevenueCat subscriber with a "GAccount" attribute, persists the name,
                        // updates the label, and sends a self-addressed test email. The local
                        // accountName shadows the field, so the field is set explicitly through
                        // this.
                        gmailService = new Gmail.Builder(httpTransport, jsonFactory, credential)
                                .setApplicationName(this.getString(R.string.app_name))
                                .build();
                        Map<String, String> attributes = new HashMap<>();
                        attributes.put("GAccount",accountName);

                        Purchases.getSharedInstance().setAttributes(attributes);
                        prefsEditor.putString("GmailAccountName", accountName);
                        this.accountName=accountName;
                        prefsEditor.commit();
                        accountNameView.setText(accountName);
                        accountNameView.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
                        (new SendEmailTask()).execute(new String[]{"hi", null, null});

                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == RESULT_OK) {
                    Log.e("TAPRO33","getresults");
                    checkSendPrerequisites();
                }
                break;
        }
    }
    /**
     * Background task for the self-addressed test email: a modal spinner is shown before the send
     * and dismissed once it finishes or is cancelled.
     */
    public class SendEmailTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // progressDialog is a field initializer, so it already exists when execute() triggers
            // onPreExecute on the UI thread.
            progressDialog.setMessage(getString(R.string.gmail_sending_email));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        /**
         * Sends to and from accountName, with the current local date and time in the body so each
         * test message is distinct. Errors are reported by sendEmail rather than returned, and
         * result stays 0L on every path.
         */
        public Long sendTestEmail(String... params) {
            Long result=0L;
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
            String dateNow = formatter.format(new Date(System.currentTimeMillis()));

            try {
                sendEmail(gmailService, accountName, createEmail(accountName, accountName, getString(R.string.gmail_send_test_email_to_yourself), getString(R.string.gmail_send_test_email_to_yourself_body) + "\n\n" + dateNow));
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Runs off the UI thread and unpacks the String[] passed to execute before calling
            // sendTestEmail.
            return sendTestEmail((String[]) objects);
        }


        @Override
        public void onPostExecute(Object o) {
            // onPostExecute runs on the UI thread with the Long from doInBackground, which is 0L
            // in every case.
            final Long result=(Long) o;
            finishSending(result);
        }
        @Override
        public void onCancelled() {
            progressDialog.dismiss();
        }
        /**
         * Tied to the activity's context; each new task creates its own dialog.
         */
        public ProgressDialog progressDialog=new ProgressDialog(SettingsBulkEmailOptions.this);
        public void finishSending(Long result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * Transport and JSON parser shared by every Gmail client this activity builds; as field
     * initializers they are ready before onCreate runs.
     */
    public final HttpTransport httpTransport = CloudHosts.newTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    /**
     * Loaded from the "smsHeaderText" preference in onCreate, with an empty string as the default.
     */
    public String smsHeaderText;
    public TextView subtitleView,footerView;
}
