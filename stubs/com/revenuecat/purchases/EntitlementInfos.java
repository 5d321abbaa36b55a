// Stand-in for RevenueCat's com.revenuecat.purchases.EntitlementInfos (billing): get(id) gives the
// "Premium" entitlement only when the stand-in answers paid, else null (never bought).
package com.revenuecat.purchases;

public class EntitlementInfos {
    private final boolean premium;

    EntitlementInfos(boolean premium) {
        this.premium = premium;
    }

    public EntitlementInfo get(String identifier) {
        return premium && "Premium".equals(identifier) ? new EntitlementInfo(true) : null;
    }
}
