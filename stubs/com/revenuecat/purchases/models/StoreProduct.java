// Stand-in for RevenueCat's com.revenuecat.purchases.models.StoreProduct (billing): only getPrice().
package com.revenuecat.purchases.models;

public class StoreProduct {
    private final Price price;

    public StoreProduct(String formattedPrice) {
        price = new Price(formattedPrice);
    }

    public Price getPrice() {
        return price;
    }
}
