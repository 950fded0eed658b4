/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
 * serves; the billing service is not rebuilt. See BillingClient for what it does.
 */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }
}
