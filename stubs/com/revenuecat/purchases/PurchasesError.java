// Stand-in for RevenueCat's com.revenuecat.purchases.PurchasesError (billing): the app only logs
// its toString().
package com.revenuecat.purchases;

public class PurchasesError {
    private final String message;

    PurchasesError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PurchasesError(" + message + ")";
    }
}
