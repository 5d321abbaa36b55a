/*
 * Builds, entirely in code, a screen where the user can buy or restore a monthly subscription
 * through the RevenueCat Purchases library and see whether Premium is active. onCreate reads the
 * display scale, device type and market from the launching Intent and builds the view tree. It
 * starts an asynchronous offerings fetch that fills in the price and the product used by the
 * subscribe button. The purchase and restore handlers each check for a network and then branch on
 * the market string. When the "Premium" entitlement comes back active, they hide the purchase
 * controls and set the shared unlocked flag, which onStart reads back each time the screen becomes
 * visible.
 */
package com.apps.ips.teacheraidepro3;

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
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.BillingFeature;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds the views and values that the click handlers and the asynchronous Purchases callbacks
 * update after onCreate returns, which is why they are fields rather than locals.
 */
public class SettingsSubscription extends AppCompatActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Null until the offerings callback delivers a current offering; both purchase branches build
     * their PurchaseParams from this field.
     */
    public StoreProduct product;
    public String market, deviceType;
    /**
     * Created in onCreate and hidden or shown together by the purchase, restore and onStart code;
     * onStart touches them, so onCreate must have run first.
     */
    public TextView priceText, premiumLabel, restoreButton;
    /**
     * Pixels per dp, as passed in by the launching Intent; every pixel size on this screen is
     * derived from it.
     */
    public float scale;
    public LinearLayout subscribeButton;
    public int preferencesMode = MODE_PRIVATE;
    /**
     * space is the base padding unit in pixels; the paddings here are 1 to 5 multiples of it.
     */
    public int screenWidthDp, screenWidth, screenHeight, textSize, space;
    public ScrollView scrollView;
    public boolean isPremium = false;

    /**
     * Returns true only when an active network exists and reports itself connected; both button
     * handlers call this before contacting the store.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows a modal dialog whose single OK button does nothing beyond the default dismissal; every
     * user-facing result on this screen goes through here.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Builds the whole layout by hand: a toolbar over a scroll view containing the description,
     * the subscribe card, the premium label and the manage/restore row. It also wires the click
     * handlers and starts the price fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        // Initial premium state comes from the application object, which the handlers below also
        // write so that the unlock is shared beyond this activity.
        isPremium = globalVar.isUnlocked();
        TypedValue outValue = new TypedValue();

        // Resolves the theme's borderless ripple drawable; its resource id is later applied as the
        // background of the manage and restore text buttons.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        // Same preferences file and mode as used elsewhere in the app; the editor is reused by the
        // purchase callbacks to store "visibleClasses".
        prefs = getSharedPreferences("UserDB", preferencesMode);
        prefsEditor = prefs.edit();

        // get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Requires the Intent to carry "scale", "deviceType" and "market" extras; the market and
        // device strings are compared with equals() later, so they must be non-null.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        // Example: scale 2.0 gives space 10, so the 4 * space side padding below becomes 40 px.
        space = (int) (scale * 5);
        textSize = 16;

        // Only the "ltablet" and "mtablet" device types may rotate; every other value locks the
        // screen to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts the display width to dp. For example, 1440 px at scale 3.0 is 480 dp, while
        // 1200 px at scale 1.5 is 800 dp.
        screenWidthDp = (int) (screenWidth / scale);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.opaqueGrey));
        scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.VERTICAL);

        layout2.setGravity(Gravity.CENTER);
        layout2.setClipToPadding(false);

        rowLayout.addView(layout2);

        // Wide screens (above 600 dp) get a content column fixed at 600 dp; 800 dp at scale 1.5
        // gives 900 px. Narrower screens fill the width with 4 * space padding on each side
        // instead.
        if (screenWidthDp > 600) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (600 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
            layout2.setLayoutParams(params);
        } else {
            layout2.setPadding(space * 4, 0, space * 4, 0);
        }

        Toolbar toolbar = new Toolbar(this);

        // The toolbar must be installed as the support action bar before getSupportActionBar() is
        // used on the next lines.
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.opaqueGrey));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.subscriptions));
        layout.addView(toolbar);

        // Dark status bar icons when not in night mode
        if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO){
            // OR-ing in the light-status-bar flag keeps the other system UI flags the decor view
            // already had.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.opaqueGrey));

        TextView description = new TextView(this);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        description.setTextColor(ContextCompat.getColor(this, R.color.descriptionText));
        description.setTypeface(Typeface.create("sans-serif",
                Typeface.NORMAL));
        // "SS" shares the Google description text. A market value other than these three leaves
        // the description empty.
        if (market.equals("Google") || market.equals("SS")) {
            description.setText(getString(R.string.google_subscription_description));
        } else if (market.equals("Amazon")) {
            description.setText(getString(R.string.amazon_subscription_description));
        }

        description.setPadding(3 * space, 2 * space, 3 * space, 4 * space);

        LinearLayout subscriptionLayout = new LinearLayout(this);
        subscriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        subscriptionLayout.setGravity(Gravity.CENTER);
        subscriptionLayout.setPadding(0, space, 0, space * 2);
        subscriptionLayout.setClipToPadding(false);

        LinearLayout premiumLabelLayout = new LinearLayout(this);
        premiumLabelLayout.setOrientation(LinearLayout.VERTICAL);
        premiumLabelLayout.setGravity(Gravity.CENTER_VERTICAL);
        premiumLabelLayout.setPadding(3 * space, 2 * space, space, space);

        premiumLabel = new TextView(this);
        premiumLabel.setText(getString(R.string.premium_label));
        premiumLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);
        premiumLabel.setPadding(space * 4, 0, 0, 0);
        premiumLabel.setTextColor(ContextCompat.getColor(this, R.color.gold));
        // Starts GONE; it becomes visible only when a purchase or restore confirms an active
        // entitlement, or when onStart sees the unlocked flag.
        premiumLabel.setVisibility(View.GONE);

        premiumLabelLayout.addView(premiumLabel);

        subscribeButton = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (120 * scale));
        subscribeButton.setLayoutParams(params);
        subscribeButton.setOrientation(LinearLayout.VERTICAL);
        subscribeButton.setBackgroundResource(R.drawable.card_blue_filled_borderless);
        subscribeButton.setGravity(Gravity.CENTER);
        subscribeButton.setPadding(space * 5, space, space * 5, space);
        subscribeButton.setElevation(5);

        // Purchase flow: requires a connection, then branches on market. "Google" first checks
        // subscription billing support, while "Amazon" purchases directly. Any other market does
        // nothing.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        // Asks the library whether the device's billing supports subscriptions;
                        // the answer arrives asynchronously as a Boolean wrapped in Object.
                        Purchases.canMakePayments(SettingsSubscription.this, Collections.singletonList(BillingFeature.SUBSCRIPTIONS), new Callback() {
                            @Override
                            public void onReceived(Object o) {
                                // The cast unboxes the Object into a boolean and then boxes it
                                // again as Boolean for the helper below.
                                onPremiumChecked((boolean) o);
                            }

                            public void onPremiumChecked(Boolean isPremiumUser) {
                                if (isPremiumUser) {
                                    // Uses the product field set by the offerings callback. The
                                    // purchase dialog is launched from this activity, which is why
                                    // it is passed to the builder.
                                    PurchaseParams purchaseParams = new PurchaseParams.Builder(SettingsSubscription.this, product).build();
                                    Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
                                        @Override
                                        public void onCompleted(@NonNull StoreTransaction purchase, @NonNull CustomerInfo customerInfo) {
                                            // Unlocks only when the "Premium" entitlement exists
                                            // and is active; any other outcome leaves the screen
                                            // unchanged, since onError is empty.
                                            if (customerInfo.getEntitlements().get("Premium") != null) {
                                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                                    premiumLabel.setVisibility(View.VISIBLE);
                                                    subscribeButton.setVisibility(View.GONE);
                                                    restoreButton.setVisibility(View.INVISIBLE);
                                                    globalVar.setUnlocked(true);
                                                    isPremium = true;
                                                    // Writes 10 only when no "visibleClasses" value
                                                    // exists yet, so a value the user already has is
                                                    // never overwritten. commit() writes synchronously.
                                                    if (!prefs.contains("visibleClasses")) {
                                                        prefsEditor.putInt("visibleClasses", 10);
                                                        prefsEditor.commit();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                                        }
                                    });
                                } else {
                                    // Reached when subscription billing is reported as
                                    // unsupported.
                                    showAlert(getString(R.string.app_name), getString(R.string.restore_failed));
                                }
                            }
                        });
                    } else if (market.equals("Amazon")) {
                        // The Amazon branch skips the billing-support check but applies the same
                        // entitlement test and unlock steps as the Google branch.
                        PurchaseParams purchaseParams = new PurchaseParams.Builder(SettingsSubscription.this, product).build();
                        Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
                            @Override
                            public void onCompleted(@NonNull StoreTransaction purchase, @NonNull CustomerInfo customerInfo) {
                                if (customerInfo.getEntitlements().get("Premium") != null) {
                                    if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                        premiumLabel.setVisibility(View.VISIBLE);
                                        subscribeButton.setVisibility(View.GONE);
                                        restoreButton.setVisibility(View.INVISIBLE);
                                        globalVar.setUnlocked(true);
                                        isPremium = true;
                                        if (!prefs.contains("visibleClasses")) {
                                            prefsEditor.putInt("visibleClasses", 10);
                                            prefsEditor.commit();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                            }
                        });
                    }
                } else {
                    showAlert(getString(R.string.app_name), getString(R.string.network_required));
                }
            }
        });

        // Top line of the subscribe card. The second setTextColor call replaces the first, so the
        // label ends up translucent black.
        TextView tvLabel = new TextView(this);
        tvLabel.setTextSize(20);
        tvLabel.setTextColor(ContextCompat.getColor(this, R.color.cardText));
        tvLabel.setTextColor(ContextCompat.getColor(this, R.color.translucentBlack));
        tvLabel.setText(getString(R.string.subscribeTo));
        tvLabel.setGravity(Gravity.CENTER);

        priceText = new TextView(this);
        priceText.setTextSize(24);
        priceText.setTextColor(Color.BLACK);
        priceText.setGravity(Gravity.CENTER);

        TextView undercutLabel = new TextView(this);
        undercutLabel.setTextSize(12);
        undercutLabel.setTextColor(Color.BLACK);
        // Upper-cased with the default locale, because no Locale argument is given.
        undercutLabel.setText(getString(R.string.tap_undercut).toUpperCase());
        undercutLabel.setGravity(Gravity.CENTER);

        subscribeButton.addView(tvLabel);
        subscribeButton.addView(priceText);
        subscribeButton.addView(undercutLabel);

        subscriptionLayout.addView(subscribeButton);

        TextView separator = new TextView(this);
        separator.setText("      ");

        // Asynchronous fetch; until it succeeds, priceText stays empty and product stays null.
        // Errors are only logged under the "TAPRO33" tag.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                // Without a current offering, nothing is set. requireNonNull throws if that
                // offering has no monthly package.
                if (offerings.getCurrent() != null) {
                    product = Objects.requireNonNull(offerings.getCurrent().getMonthly()).getProduct();
                    priceText.setText(offerings.getCurrent().getMonthly().getProduct().getPrice().getFormatted());
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                Log.e("TAPRO33", error.toString());

            }
        });

        TextView manageTextView = new TextView(this);
        manageTextView.setText(getString(R.string.manage_subscription).toUpperCase(Locale.getDefault()));
        manageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        manageTextView.setTypeface(null, Typeface.BOLD);
        manageTextView.setTextColor(ContextCompat.getColor(this, R.color.translucentBlack));
        manageTextView.setPadding(3 * space, 2 * space, 3 * space, 2 * space);
        manageTextView.setBackgroundResource(outValue.resourceId);
        // Opens the store's own subscription management page for "Google" or "Amazon"; the two
        // checks are independent ifs, so any other market does nothing.
        manageTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (market.equals("Google")) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?package=com.apps.ips.teacheraidpro3"));
                    startActivity(i);
                }
                if (market.equals("Amazon")) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("amzn://apps/library/subscriptions"));
                    startActivity(i);
                }
            }
        });

        // Holds only the notice text, and is not added to the visible hierarchy below.
        LinearLayout manageSubscriptionLayout = new LinearLayout(this);
        manageSubscriptionLayout.setOrientation(LinearLayout.VERTICAL);
        manageSubscriptionLayout.setPadding(space, 2 * space, space, 2 * space);

        TextView notice = new TextView(this);
        notice.setTypeface(Typeface.create("sans-serif",
                Typeface.NORMAL));
        notice.setText(getString(R.string.subscription_notice));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        notice.setTextColor(ContextCompat.getColor(this, R.color.grey));
        notice.setPadding(3 * space, 2 * space, 3 * space, 4 * space);

        restoreButton = new TextView(this);

        restoreButton.setText(getString(R.string.restore_purchases));
        restoreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        restoreButton.setTypeface(null, Typeface.BOLD);
        restoreButton.setTextColor(ContextCompat.getColor(this, R.color.translucentBlack));
        restoreButton.setPadding(3 * space, 2 * space, 3 * space, 2 * space);
        restoreButton.setBackgroundResource(outValue.resourceId);

        // Restore flow mirroring the purchase handler: a network check first, then "Google" checks
        // billing support before restoring, while "Amazon" restores directly.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        Purchases.canMakePayments(SettingsSubscription.this, Collections.singletonList(BillingFeature.SUBSCRIPTIONS), new Callback() {
                            @Override
                            public void onReceived(Object o) {
                                onPremiumChecked((boolean) o);
                            }

                            public void onPremiumChecked(Boolean isPremiumUser) {
                                if (isPremiumUser) {
                                    // Asks the library to restore the purchases it can find. The
                                    // callback is then checked for an active "Premium" entitlement
                                    // exactly as after a purchase, except that "visibleClasses" is
                                    // not touched.
                                    Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
                                        @Override
                                        public void onReceived(@NonNull CustomerInfo customerInfo) {
                                            // In this Google branch, a missing entitlement shows
                                            // no dialog, while an inactive one shows the
                                            // no-active-subscription alert.
                                            if (customerInfo.getEntitlements().get("Premium") != null) {
                                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                                    premiumLabel.setVisibility(View.VISIBLE);
                                                    subscribeButton.setVisibility(View.GONE);
                                                    restoreButton.setVisibility(View.INVISIBLE);
                                                    globalVar.setUnlocked(true);
                                                    isPremium = true;
                                                    showAlert(getString(R.string.app_name), getString(R.string.restore_successful));
                                                } else {
                                                    showAlert(getString(R.string.app_name), getString(R.string.no_active_subscription));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull PurchasesError error) {
                                        }
                                    });
                                } else {
                                    // Shown when subscription billing is reported as unsupported.
                                    showAlert(getString(R.string.app_name), getString(R.string.no_purchases_to_restore));
                                }
                            }
                        });
                    } else if (market.equals("Amazon")) {
                        Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
                            @Override
                            public void onReceived(@NonNull CustomerInfo customerInfo) {
                                if (customerInfo.getEntitlements().get("Premium") != null) {
                                    if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                        premiumLabel.setVisibility(View.VISIBLE);
                                        subscribeButton.setVisibility(View.GONE);
                                        restoreButton.setVisibility(View.INVISIBLE);
                                        globalVar.setUnlocked(true);
                                        isPremium = true;
                                        showAlert(getString(R.string.app_name), getString(R.string.restore_successful));
                                    } else {
                                        showAlert(getString(R.string.app_name), getString(R.string.no_active_subscription));
                                    }
                                } else {
                                    // Only the Amazon branch clears the shared unlocked flag, and
                                    // only when the entitlement is entirely absent.
                                    showAlert(getString(R.string.app_name), getString(R.string.no_active_subscription));
                                    globalVar.setUnlocked(false);
                                }
                            }

                            @Override
                            public void onError(@NonNull PurchasesError error) {

                            }
                        });
                    }
                } else {
                    showAlert(getString(R.string.app_name), getString(R.string.network_required));
                }
            }
        });

        manageSubscriptionLayout.addView(notice);

        // Subscription
        LinearLayout layout5 = new LinearLayout(this);
        layout5.setGravity(Gravity.CENTER);
        layout5.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout5.setLayoutParams(layoutParams);

        layout5.addView(subscriptionLayout);

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER);

        // The "SS" market gets no manage link, so its bottom row holds only the restore button.
        if (!market.equals("SS")) {
            bottomLayout.addView(manageTextView);
        }
        bottomLayout.addView(restoreButton);

        LinearLayout layout7 = new LinearLayout(this);
        layout7.setOrientation(LinearLayout.VERTICAL);
        layout7.setPadding(0, 4 * space, 0, 0);

        // Vertical order inside the content column is the subscribe card, then the premium label,
        // then the manage/restore row.
        layout7.addView(layout5);
        layout7.addView(premiumLabelLayout);
        layout7.addView(bottomLayout);

        layout2.addView(description);
        layout2.addView(layout7);

        // The toolbar sits outside the scroll view, so it stays fixed while the content scrolls;
        // fillViewport lets short content still fill the screen height.
        scrollView.addView(rowLayout);

        layout.addView(scrollView);
        setContentView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_subscription, menu);
        return true;
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and closes this screen; other items fall
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate on every start, so the fields it uses already exist. It re-reads the
     * shared unlocked flag so that a change made elsewhere is reflected when the user returns.
     */
    @Override
    public void onStart() {
        super.onStart();

        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isPremium = globalVar.isUnlocked();

        // Premium hides the subscribe card and makes the restore button invisible while keeping
        // its space in the row.
        if (isPremium) {
            premiumLabel.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.GONE);
            restoreButton.setVisibility(View.INVISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space reserved. This branch changes
            // only the label, and the subscribe and restore buttons keep whatever visibility they
            // had.
            premiumLabel.setVisibility(View.INVISIBLE);
        }
    }
}
