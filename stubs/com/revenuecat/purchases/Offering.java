// Stand-in for RevenueCat's com.revenuecat.purchases.Offering (billing): only getMonthly().
package com.revenuecat.purchases;

public class Offering {
    private final Package monthly;

    Offering(Package monthly) {
        this.monthly = monthly;
    }

    public Package getMonthly() {
        return monthly;
    }
}
