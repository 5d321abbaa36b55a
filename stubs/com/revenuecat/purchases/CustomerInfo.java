// Stand-in for RevenueCat's com.revenuecat.purchases.CustomerInfo (billing): only getEntitlements(),
// which holds an active "Premium" entitlement when the stand-in answers paid, none otherwise.
package com.revenuecat.purchases;

public class CustomerInfo {
    private final EntitlementInfos entitlements;

    CustomerInfo(boolean premium) {
        entitlements = new EntitlementInfos(premium);
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
