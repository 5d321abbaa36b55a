// Stand-in for RevenueCat's com.revenuecat.purchases.PurchaseParams (billing): built with
// new PurchaseParams.Builder(activity, product).build(), as the app does.
package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.StoreProduct;

public class PurchaseParams {
    private PurchaseParams() {
    }

    public static class Builder {
        public Builder(Activity activity, StoreProduct storeProduct) {
        }

        public PurchaseParams build() {
            return new PurchaseParams();
        }
    }
}
