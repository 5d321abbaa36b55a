package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProgressReport extends AppCompatActivity {

    public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
    public TextView headerView;
    public TextView summaryView;
    public String accountName;
    public boolean gmailReady;
    public GoogleAccountCredential accountCredential;
    public TextView studentNameView;
    public SharedPreferences prefs;
    public int screenWidth;
    public boolean isPremium;
    public MaterialButtonToggleGroup sectionToggleGroup;
    public boolean isBusy;
    public boolean showDetails;
    public BottomNavigationView bottomNav;
    public int schoolYear;
    public MaterialButtonToggleGroup assignmentToggleGroup;
    public int classId;
    public String statusText;
    public String assignmentSortMode;
    public int courseIndex;
    public int currentStudent;
    public int defaultClassIndex;
    public int maxEntries = 200;
    public int classCount = 0;
    public int[] classIndexes = new int[20];
    public String[] firstNames = new String[maxEntries];
    public String[] assignmentNames2 = new String[maxEntries];
    public String[] parent2Email = new String[maxEntries];
    public String[] advisorIds = new String[30];
    public String[] assignmentCategories2 = new String[maxEntries];
    public TextView[] scoreViews = new TextView[maxEntries];
    public RelativeLayout[] rowLayouts2 = new RelativeLayout[100];
    public ImageView[] iconViews = new ImageView[maxEntries];
    public boolean initialized = false;
    public String headerText = "";
    public boolean whatsAppInstalled = false;
    public boolean whatsAppBusinessInstalled = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_progress, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_upgrade_premium_function) {
            // This item only exports the current report for viewing. Without isBusy or isPremium
            // it opens the upgrade dialog.
            if (isBusy || isPremium) {exportPdf("view");}
            else {showUpgradeDialog(getString(R.string.upgrade_to_perform_this_function));}
        } else if (id == R.id.menu_email_multiple) {
            // When schoolYear and classId are both 0, email and share also work without premium.
            // The multi-class chooser still needs isBusy or isPremium, so a free user with several
            // classes goes straight to generatePdf.
            if (isBusy || isPremium ||(schoolYear == 0 && classId == 0)) {
                if (classCount > 1 && (isBusy || isPremium)) {
                    showEntryOptions("email");
                } else { generatePdf("email"); }
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_edit_grade_entries));}
        }
        else if (id == R.id.menu_share_multiple) {
            if (isBusy || isPremium ||(schoolYear == 0 && classId == 0)) {
                if (classCount > 1 && (isBusy || isPremium)) {
                    showEntryOptions("WhatsApp");
                } else { generatePdf("WhatsApp"); }
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_edit_grade_entries));}
        }
        else if (id== R.id.menu_edit_email) {
            if (isBusy || isPremium) {
                // With Gmail ready the report is sent directly. Otherwise a dialog offers the
                // other email options.
                if (gmailReady) {
                    sendWithGmail();
                } else {
                    showBulkEmailOptionsDialog(getString(R.string.email_options), getString(R.string.open_google_drive_file));
                }
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_use_gmail));}
        }
        else if (id == R.id.menu_edit_sections) {
            showSectionDialog();
        }
        else if (id == R.id.menu_view_pdf) {
            if (isBusy || isPremium ||(schoolYear == 0 && classId == 0)) {
                generatePdf("view");
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_edit_grade_entries));}
        }
        else if (id == R.id.menu_view_pdf_multi_class) {
            if (isBusy || isPremium) {
                viewMultipleClasses();
            }
            else {showUpgradeDialog(getString(R.string.upgrade_to_view_multiple_classes));
        }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item2 = menu.findItem(R.id.menu_view_pdf_multi_class);
        MenuItem item7 = menu.findItem(R.id.menu_edit_email);
        MenuItem item10 = menu.findItem(R.id.menu_share_multiple);
        MenuItem item12 = menu.findItem(R.id.menu_upgrade_premium_function);

        if (classCount > 1) {
            item12.setVisible(true);
            item12.setTitle(getString(R.string.students) + " " + firstNames[currentStudent]);
         } else {
            item12.setVisible(false);
        }
        if (!whatsAppInstalled && !whatsAppBusinessInstalled) {item10.setVisible(false);}

        // Gmail sending needs Play Services, so the item is hidden when the check fails.
        if (!checkPlayServices()) {
            item7.setVisible(false);
        }
        if (!initialized) {
            item2.setVisible(false);
            item7.setVisible(false);
        }
        // For color of icons
        MenuItem item = menu.findItem(R.id.menu_edit_sections);
        Drawable icon = item.getIcon();
        int color = ContextCompat.getColor(ProgressReport.this,R.color.charcoal);
        // MULTIPLY tints the icon's opaque pixels charcoal while keeping its transparent areas.
        icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        MenuItem item3 = menu.findItem(R.id.menu_communication);
        Drawable icon2 = item3.getIcon();
        icon2.setColorFilter(ContextCompat.getColor(ProgressReport.this,R.color.charcoal), PorterDuff.Mode.MULTIPLY);
        MenuItem item4 = menu.findItem(R.id.menu_email_multiple);
        MenuItem item5 = menu.findItem(R.id.menu_share_multiple);
        MenuItem item6 = menu.findItem(R.id.menu_view_pdf);
        MenuItem item8 = menu.findItem(R.id.menu_edit_email);
        MenuItem item9 = menu.findItem(R.id.menu_view_pdf_multi_class);
        MenuItem item13 = menu.findItem(R.id.menu_upgrade_premium_function);

        // Premium items stay enabled and are only grayed. Tapping them reaches
        // onOptionsItemSelected, which shows the upgrade dialog instead.
        if (!isBusy && !isPremium) {
            SpannableString spanString = new SpannableString(getString(R.string.menu_view_pdf)); // Change text color for premium features
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString.length(), 0);
            item8.setTitle(spanString);
            SpannableString spanString2 = new SpannableString(getString(R.string.view_multiple_classes)); // Change text color for premium features
            spanString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString2.length(), 0);
            item9.setTitle(spanString2);
            SpannableString spanString3 = new SpannableString(getString(R.string.students) +" "+ firstNames[currentStudent]); // Change text color for premium features
            spanString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString3.length(), 0);
            item13.setTitle(spanString3);
        }
        // This mirrors the free exemption in onOptionsItemSelected. When schoolYear and classId
        // are both 0, these three items work, so they are not grayed.
        if (!isBusy && !isPremium && (schoolYear != 0 || classId != 0)) {
            SpannableString spanString = new SpannableString(getString(R.string.email_multiple_pdf));
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString.length(), 0);
            item4.setTitle(spanString);
            SpannableString spanString2 = new SpannableString(getString(R.string.share_multiple_pdf));
            spanString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString2.length(), 0);
            item5.setTitle(spanString2);
            SpannableString spanString3 = new SpannableString(getString(R.string.export_grade_entries));
            spanString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ProgressReport.this,R.color.gray30)), 0, spanString3.length(), 0);
            item6.setTitle(spanString3);
        }
        // Hiding is one-way here: nothing in this method makes item2 or item7 visible, so both
        // depend on every check above passing.
        if (defaultClassIndex != courseIndex) {
            item2.setVisible(false);
            item7.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("TAPRO33","save: "+accountName);
        // Restoring code must read these exact keys. accountName is stored under "mode".
        outState.putString("mode", accountName);
        outState.putString("assignmentSortMode", assignmentSortMode);
        outState.putInt("currentClassInt", courseIndex);
        outState.putInt("firstClassInt", defaultClassIndex);
        outState.putInt( "currentStudentInt",currentStudent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Premium status is read again on every start, so an unlock made elsewhere applies when
        // the user returns.
        isPremium = ((GlobalVar) getApplicationContext()).isUnlocked();

        // The credential is rebuilt on each start, limited to the gmail.send scope, with
        // exponential backoff for retries.
        accountCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(GMAIL_SCOPES)).setBackOff(new ExponentialBackOff());
        // prefs, accountName, sectionToggleGroup, bottomNav and assignmentToggleGroup must be set
        // before onStart runs. A null accountName throws at the equals calls below.
        headerText = prefs.getString("pdfHeaderText","");
        initGmailService();
        loadPositiveNegativeNotes();

        // Wide screens use the toggle group, narrow screens the bottom navigation
        if (screenWidth >= 600) {
            sectionToggleGroup.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.GONE);

            // accountName picks the section. Any value other than "Attendance" or "Assignments"
            // falls through to grades.
            if (accountName.equals("Attendance")) {
                sectionToggleGroup.check(1);
            } else if (accountName.equals("Assignments")) {
                sectionToggleGroup.check(2);
            } else {
                sectionToggleGroup.check(3);
            }
        } else {
            sectionToggleGroup.setVisibility(View.GONE);
            bottomNav.setVisibility(View.VISIBLE);

            if (accountName.equals("Attendance")) {
                bottomNav.setSelectedItemId(R.id.nav_attendance);
            } else if (accountName.equals("Assignments")) {
                bottomNav.setSelectedItemId(R.id.nav_assignments);
                // Only the narrow-screen path also checks the assignment toggle group.
                assignmentToggleGroup.check(1);

            } else {
                bottomNav.setSelectedItemId(R.id.nav_grades);
            }
        }
    }

    public class ScrollFadeListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Pixel distance over which the fade completes, converted from 150dp using the screen
         * density.
         */
        public int scrollRange = (int) (150 * density);  // 150dp scroll distance for the transition

        @Override
        public void onScrollChanged() {
            // Negative scroll values from overscroll are clamped to 0, so the chart never moves
            // down or goes above full opacity.
            int scrollY = Math.max(ProgressReport.this.scrollView.getScrollY(), 0);

            // Parallax effect
            int parallaxAmount = Math.min(scrollY, scrollRange);
            // The chart moves at half the scroll speed, capped at scrollRange. With a density of
            // 2.0, scrollRange is 300 px, and a scrollY of 121 gives a translation of 60 (integer
            // division) and an alpha of about 0.6. From 300 px onwards it stays at 150 px with
            // alpha 0.
            chartLayout.setTranslationY(parallaxAmount / 2);

            // Fade out
            float fadeFactor = (float) parallaxAmount / scrollRange;
            chartLayout.setAlpha(1.0f - fadeFactor);
        }
    }

    /**
     * Returns the dial code for a two-letter country code, matched exactly and case-sensitively
     * against the table below, for example "US" gives "1". An unknown code or null yields null.
     * The map is rebuilt on every call.
     */
    public String getDialCode(String a5Temp) {
        // Create an array of country codes.
        String[] a5Countries = {
                "AF", "93", "AE", "971", "AL", "355", "AN", "599", "AS", "1",
                "AD", "376", "AO", "244", "AI", "1", "AG", "1", "AR", "54",
                "AM", "374", "AW", "297", "AU", "61", "AT", "43", "AZ", "994",
                "BS", "1", "BH", "973", "BF", "226", "BI", "257", "BD", "880",
                "BB", "1", "BY", "375", "BE", "32", "BZ", "501", "BJ", "229",
                "BM", "1", "BT", "975", "BA", "387", "BW", "267", "BR", "55",
                "BG", "359", "BO", "591", "BL", "590", "BN", "673", "CC", "61",
                "CD", "243", "CI", "225", "KH", "855", "CM", "237", "CA", "1",
                "CV", "238", "KY", "345", "CF", "236", "CH", "41", "CL", "56",
                "CN", "86", "CX", "61", "CO", "57", "KM", "269", "CG", "242",
                "CK", "682", "CR", "506", "CU", "53", "CY", "537", "CZ", "420",
                "DE", "49", "DK", "45", "DJ", "253", "DM", "1", "DO", "1",
                "DZ", "213", "EC", "593", "EG", "20", "ER", "291", "EE", "372",
                "ES", "34", "ET", "251", "FM", "691", "FK", "500", "FO", "298",
                "FJ", "679", "FI", "358", "FR", "33", "GB", "44", "GF", "594",
                "GA", "241", "GS", "500", "GM", "220", "GE", "995", "GH", "233",
                "GI", "350", "GQ", "240", "GR", "30", "GG", "44", "GL", "299",
                "GD", "1", "GP", "590", "GU", "1", "GT", "502", "GN", "224",
                "GW", "245", "GY", "595", "HT", "509", "HR", "385", "HN", "504",
                "HU", "36", "HK", "852", "IR", "98", "IM", "44", "IL", "972",
                "IO", "246", "IS", "354", "IN", "91", "ID", "62", "IQ", "964",
                "IE", "353", "IT", "39", "JM", "1", "JP", "81", "JO", "962",
                "JE", "44", "KP", "850", "KR", "82", "KZ", "77", "KE", "254",
                "KI", "686", "KW", "965", "KG", "996", "KN", "1", "LC", "1",
                "LV", "371", "LB", "961", "LK", "94", "LS", "266", "LR", "231",
                "LI", "423", "LT", "370", "LU", "352", "LA", "856", "LY", "218",
                "MO", "853", "MK", "389", "MG", "261", "MW", "265", "MY", "60",
                "MV", "960", "ML", "223", "MT", "356", "MH", "692", "MQ", "596",
                "MR", "222", "MU", "230", "MX", "52", "MC", "377", "MN", "976",
                "ME", "382", "MP", "1", "MS", "1", "MA", "212", "MM", "95",
                "MF", "590", "MD", "373", "MZ", "258", "NA", "264", "NR", "674",
                "NP", "977", "NL", "31", "NC", "687", "NZ", "64", "NI", "505",
                "NE", "227", "NG", "234", "NU", "683", "NF", "672", "NO", "47",
                "OM", "968", "PK", "92", "PM", "508", "PW", "680", "PF", "689",
                "PA", "507", "PG", "675", "PY", "595", "PE", "51", "PH", "63",
                "PL", "48", "PN", "872", "PT", "351", "PR", "1", "PS", "970",
                "QA", "974", "RO", "40", "RE", "262", "RS", "381", "RU", "7",
                "RW", "250", "SM", "378", "SA", "966", "SN", "221", "SC", "248",
                "SL", "232", "SG", "65", "SK", "421", "SI", "386", "SB", "677",
                "SH", "290", "SD", "249", "SR", "597", "SZ", "268", "SE", "46",
                "SV", "503", "ST", "239", "SO", "252", "SJ", "47", "SY", "963",
                "TW", "886", "TZ", "255", "TL", "670", "TD", "235", "TJ", "992",
                "TH", "66", "TG", "228", "TK", "690", "TO", "676", "TT", "1",
                "TN", "216", "TR", "90", "TM", "993", "TC", "1", "TV", "688",
                "UG", "256", "UA", "380", "US", "1", "UY", "598", "UZ", "998",
                "VA", "379", "VE", "58", "VN", "84", "VG", "1", "VI", "1",
                "VC", "1", "VU", "678", "WS", "685", "WF", "681", "YE", "967",
                "YT", "262", "ZA", "27", "ZM", "260", "ZW", "263"
        };
        // Fill a map with the above pairs of codes.
        Map<String, String> map = new HashMap<String, String>();
        // Even indexes hold country codes and odd indexes hold dial codes, so the loop runs over
        // length / 2 pairs. A stray unpaired last element would be skipped, and if a country code
        // appeared twice, the later pair would win.
        for (int a5Entry = 0; a5Entry < a5Countries.length / 2; a5Entry++) {
            map.put(a5Countries[a5Entry*2], a5Countries[a5Entry * 2 + 1]);
        }
        // Get the corresponding dialCode.
        return map.get(a5Temp);
    }
}
