// Stand-in for RevenueCat's com.revenuecat.purchases.interfaces.Callback (billing), as used with
// Purchases.canMakePayments.
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {
    void onReceived(T result);
}
