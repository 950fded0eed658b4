/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which no registry here
 * serves; the billing service is not rebuilt. Connections succeed on the main thread, product
 * details are given for every id asked for, and a purchase flow answers unpaid (USER_CANCELED):
 * only a test's own call to payNextFlow makes the next flow paid. A paid purchase is kept as
 * owned, in the app's preferences, since nothing here consumes it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final String OWNED = "owned";
    private static boolean nextFlowPaid;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests only: the next purchase flow is paid. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, so build() works whether or not it was called; the real builder
         * throws without pending purchases enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No disconnect is ever reported here, so onBillingServiceDisconnected is never called, unlike
     * the real client, whose service connection can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (String entry : store().getStringSet(OWNED, Collections.<String>emptySet())) {
            String[] fields = entry.split("\n", -1);
            if (fields[0].equals(params.productType)) {
                purchases.add(new Purchase(context.getPackageName(), fields[2], fields[1], fields[3]));
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(ok(), details));
    }

    /**
     * A product that is already owned can be bought again here, and each paid flow adds another
     * owned entry; the real client answers ITEM_ALREADY_OWNED instead.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        final ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        final String profileId = params.obfuscatedProfileId;
        mainHandler.post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            Set<String> owned = new HashSet<>(store().getStringSet(OWNED, Collections.<String>emptySet()));
            owned.add(product.productType + "\n" + product.getProductId() + "\n" + token + "\n" + profileId);
            store().edit().putStringSet(OWNED, owned).apply();
            Purchase purchase = new Purchase(context.getPackageName(), token, product.getProductId(), profileId);
            listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        });
        return ok();
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
