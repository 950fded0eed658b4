/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
 * serves; the billing service is not rebuilt. See BillingClient for what it does.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String packageName;
    private final String purchaseToken;
    private final String productId;
    private final String profileId;

    Purchase(String packageName, String purchaseToken, String productId, String profileId) {
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.profileId = profileId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * Always PURCHASED in this stub, while the real Purchase reports PENDING for a purchase still
     * awaiting payment.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase{" + packageName + ", " + productId + ", " + purchaseToken + ", profile " + profileId + "}";
    }
}
