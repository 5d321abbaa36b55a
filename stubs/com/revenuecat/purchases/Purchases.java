// Stand-in for RevenueCat's com.revenuecat.purchases.Purchases (billing), which can't be had here.
// Only the members the app calls. It answers as a store account that never paid: no "Premium"
// entitlement, a purchase that does not complete (reported as cancelled through the callback),
// a restore that finds nothing. canMakePayments answers true (subscriptions are supported), as
// the subscription screen expects before it offers a purchase or a restore; so both reach this
// unpaid answer. Offerings carry one monthly product with a placeholder price.
// Callbacks answer at once on the calling thread. Only a test's own call to setPremiumForTest
// makes it answer paid; nothing in src/main calls it.
package com.revenuecat.purchases;

import android.content.Context;

import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.BillingFeature;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Purchases {
    private static final Purchases sharedInstance = new Purchases();
    private static boolean premiumForTest = false;

    private String appUserID = newAnonymousID();
    private final Map<String, String> attributes = new HashMap<>();

    private Purchases() {
    }

    /**
     * TEST ONLY. Makes the stand-in answer paid (an active "Premium" entitlement, purchases that
     * complete, restores that find it) or unpaid again. Static: a test that sets it resets it.
     */
    public static void setPremiumForTest(boolean premium) {
        premiumForTest = premium;
    }

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    public static void canMakePayments(Context context, List<BillingFeature> features, Callback<Boolean> callback) {
        callback.onReceived(true);
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void logIn(String newAppUserID) {
        appUserID = newAppUserID;
    }

    public void logOut() {
        appUserID = newAnonymousID();
    }

    public void syncPurchases() {
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes.putAll(attributes);
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(new CustomerInfo(premiumForTest));
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        callback.onReceived(new Offerings(new Offering(new Package(new StoreProduct("$1.99")))));
    }

    public void purchase(PurchaseParams purchaseParams, PurchaseCallback callback) {
        if (premiumForTest) {
            callback.onCompleted(new StoreTransaction(), new CustomerInfo(true));
        } else {
            callback.onError(new PurchasesError("Purchase was cancelled."), true);
        }
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(new CustomerInfo(premiumForTest));
    }

    private static String newAnonymousID() {
        return "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");
    }
}
