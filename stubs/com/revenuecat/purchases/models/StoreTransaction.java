// Stand-in for RevenueCat's com.revenuecat.purchases.models.StoreTransaction (billing): the app
// reads nothing from it.
package com.revenuecat.purchases.models;

public class StoreTransaction {
}
