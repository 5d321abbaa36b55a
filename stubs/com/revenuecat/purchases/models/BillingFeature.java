// Stand-in for RevenueCat's com.revenuecat.purchases.models.BillingFeature (billing): the one
// feature the app asks about.
package com.revenuecat.purchases.models;

public enum BillingFeature {
    SUBSCRIPTIONS
}
