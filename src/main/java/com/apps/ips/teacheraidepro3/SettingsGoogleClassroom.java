package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

/**
 * Google Classroom settings: the Google account whose courses the main screen and ManageClassroom
 * sync with, stored in "classRoomAccountName", and the way to ManageClassroom.
 */
public class SettingsGoogleClassroom extends AppCompatActivity {
    public float scale;
    public String deviceType;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public GoogleAccountCredential credential;
    public Switch accountSwitch;
    public TextView accountText;
    public TextView manageText;
    public int unitPadding;
    public int screenWidth;
    public int dpWidth;
    public int storageMode = 0; // Context.MODE_PRIVATE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        prefs = getSharedPreferences("UserDB", storageMode);
        prefsEditor = prefs.edit();
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        unitPadding = (int) (5f * scale);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        dpWidth = (int)(screenWidth / scale);

        credential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(ManageClassroom.SCOPES))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(prefs.getString("classRoomAccountName", (String) null));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayout activityView = new LinearLayout(this);
        activityView.setOrientation(LinearLayout.VERTICAL);
        activityView.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor));
        activityView.addView(toolbar);

        int nightModeFlags =
                getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.backgroundColor));

        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        if(dpWidth>900){
            outerLayout.setPadding(screenWidth/4, unitPadding, screenWidth/4, unitPadding);
        }else if(dpWidth>500){
            outerLayout.setPadding(screenWidth/6, unitPadding, screenWidth/6, unitPadding);
        }

        TextView descText = new TextView(this);
        descText.setTextSize(15);
        descText.setTextColor(ContextCompat.getColor(this, R.color.textUnselectedColor));
        descText.setText(getString(R.string.gclassroom_summary));
        descText.setPadding(unitPadding*2, unitPadding*2, unitPadding*2, unitPadding*2);

        //ACCOUNT AREA
        LinearLayout accountLayout = new LinearLayout(this);
        accountLayout.setOrientation(LinearLayout.HORIZONTAL);
        accountLayout.setPadding(unitPadding, unitPadding*2, unitPadding, unitPadding*2);

        int labelWidth = (int)(180*scale);

        TextView accountLabelText = new TextView(this);
        accountLabelText.setText("Google Classroom");
        accountLabelText.setWidth(labelWidth);
        accountLabelText.setTextSize(18);
        accountLabelText.setTextColor(ContextCompat.getColor(this, R.color.textUnselectedColor));
        accountLabelText.setPadding(unitPadding*5, unitPadding, unitPadding*4, unitPadding);

        accountText = new TextView(this);
        accountText.setTextSize(14);
        accountText.setSingleLine(true);
        accountText.setTextColor(ContextCompat.getColor(this, R.color.textUnselectedDarkColor));
        accountText.setPadding(unitPadding*6, unitPadding, unitPadding*4, unitPadding);

        LinearLayout accountEntryLayout = new LinearLayout(this);
        accountEntryLayout.setOrientation(LinearLayout.VERTICAL);
        accountEntryLayout.addView(accountLabelText);
        accountEntryLayout.addView(accountText);

        accountSwitch = new Switch(this);
        accountSwitch.setTextSize(18);
        accountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // The chosen account comes back in onActivityResult under request code 1000.
                    if(credential.getSelectedAccountName() == null)
                        startActivityForResult(credential.newChooseAccountIntent(), 1000);
                } else {
                    credential.setSelectedAccountName(null);
                    accountText.setText(getString(R.string.notSetup));
                    prefsEditor.remove("classRoomAccountName");
                    prefsEditor.commit();
                }
            }
        });

        accountLayout.addView(accountEntryLayout);
        accountLayout.addView(accountSwitch);

        //MANAGE CLASSROOM
        manageText = new TextView(this);
        manageText.setText(getString(R.string.gclassroom_manage));
        manageText.setTextSize(18);
        manageText.setTextColor(ContextCompat.getColor(this, R.color.teacherAideBlue));
        manageText.setPadding(unitPadding*6, unitPadding*3, unitPadding*4, unitPadding*3);
        manageText.setBackgroundResource(outValue.resourceId);
        manageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsGoogleClassroom.this, ManageClassroom.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("currentYear", prefs.getInt("currentYear", 0));
                intent.putExtra("currentTerm", prefs.getInt("currentMP", 0));
                intent.putExtra("currentClass", prefs.getInt("currentPeriod", 0));
                startActivity(intent);
            }
        });

        outerLayout.addView(descText);
        outerLayout.addView(accountLayout);
        outerLayout.addView(manageText);

        activityView.addView(outerLayout);

        setContentView(activityView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            String accountName = resultCode == RESULT_OK && data != null
                    ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
            if (accountName != null) {
                prefsEditor.putString("classRoomAccountName", accountName);
                prefsEditor.commit();
                credential.setSelectedAccountName(accountName);
                accountText.setText(accountName);
            } else {
                // Unchecking fires the listener, which clears the stored account name.
                accountSwitch.setChecked(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // With an account saved the switch turns on without opening the chooser.
        if(credential.getSelectedAccountName() != null) {
            accountSwitch.setChecked(true);
            accountText.setText(credential.getSelectedAccountName());
        }else
            accountText.setText(getString(R.string.notSetup));
    }
}
