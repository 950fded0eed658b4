/*
 * Drives Google Play Billing for one-time in-app products and reports purchase outcomes to Unity
 * through AndroidUnityBridge. init must run first: it stores the activity and builds and connects
 * the single BillingClient that the other methods use. A purchase goes from callGooglePay to a
 * product-details query, then to startBuy on the UI thread, and its result arrives later in
 * onPurchasesUpdated. Each successful connection also runs checkUnconsumed, which re-reports
 * purchases still held. Reports pass through resultCallback with code 0 for a purchase, 1 for
 * cancel, 2 for other failures and 3 when no setup has succeeded yet.
 */
package com.bradelin.pay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayUtil implements PurchasesUpdatedListener {
    private static GooglePlayUtil instance;
    private String mProductId;
    /**
     * Set true by the first successful setup and not cleared on disconnect, so it means "connected
     * at least once"; current readiness comes from billingClient.isReady.
     */
    private boolean isConnected = false;
    private BillingClient billingClient;
    private Activity mActivity;



    public static GooglePlayUtil getInstance(){
        if(instance == null){
            instance = new GooglePlayUtil();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.i("GooglePlayUtil", "init");
        mActivity = activity;
        // Building only once keeps one client and one listener even if init runs again with a new
        // activity; only mActivity is replaced.
        if(billingClient == null){
            initBillingClient(activity);
        }
        if (!billingClient.isReady()) {
            startConnection();
        }
    }
    private void initBillingClient(Activity activity) {
        Log.i("GooglePlayUtil", "initBillingClient");
        // setListener(this) routes every purchase update to onPurchasesUpdated;
        // enablePendingPurchases lets purchases paid later be returned, and checkUnconsumed skips
        // them until they reach PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void startConnection() {

        // The setup result arrives asynchronously; a disconnect is only logged, and reconnecting
        // happens when callGooglePay later finds the client not ready.
        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("GooglePlayUtil", "连接成功");
                    isConnected = true;
                    // 恢复中断的任务
                    checkUnconsumed();
                } else {
                    Log.i("GooglePlayUtil", "连接失败：" + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("GooglePlayUtil", "连接失败");
            }

        };
        billingClient.startConnection(listener);
    }

    public void checkUnconsumed() {
        Log.i("GooglePlayUtil", "checkUncounsumed");

        QueryPurchasesParams queryPurchasesParam = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(
                queryPurchasesParam,
                new PurchasesResponseListener() {

                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {
                        Log.i("GooglePlayUtil", "onQueryPurchasesResponse");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // A non-OK response or an empty list reports nothing to Unity.
                            if (list.size() > 0) {
                                for (Purchase purchase : list) {
                                    Log.i("GooglePlayUtil", "onQueryPurchasesResponse:" + purchase.toString());
                                    // 恢复未消耗/完成的支付

                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED|| purchase.getPurchaseState()==Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                        resultCallback(0,purchase.getPackageName(),purchase.getPurchaseToken(),purchase.getProducts().get(0));
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list falls through to the final branch and is reported as code
        // 2.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.i("GooglePlayUtil", "购买成功");
                Log.i("GooglePlayUtil", purchase.toString());
                // One callback per purchase, each with code 0.
                resultCallback(0,purchase.getPackageName(),purchase.getPurchaseToken(),purchase.getProducts().get(0));
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i("GooglePlayUtil", "取消购买");
            resultCallback(1,"","","");
            // Handle an error caused by a user cancelling the purchase flow.
        } else {
            resultCallback(2,"","","");
            Log.i("GooglePlayUtil", "购买失败:" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
            // Handle any other error codes.
        }
    }
    private void resultCallback(final int result,final String pkgName,final String token,final String productId){
        // Posting through the activity runs the Unity call on its UI thread, at once when already
        // there; mActivity must have been set by init.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidUnityBridge.getInstance().callUnityResult(result,pkgName,token,productId);
            }
        });
    }
    public void callGooglePay(String productId,final String orderId) {
        // This branch does not return: after reporting code 3 the method still checks readiness
        // and may go on to query the product.
        if (!isConnected) {
            Log.i("GooglePlayUtil", "无法连接google play");
            resultCallback(3,"","","");
        }
        if (!billingClient.isReady()) {
            Log.i("GooglePlayUtil", "连接断开，重新连接...");
            // No purchase follows in this case; the request is dropped and the caller has to call
            // again once the connection completes.
            startConnection();
            
        }else{
            mProductId = productId;
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            Log.i("GooglePlayUtil", "查询商品信息:" + productId);
            // Only one INAPP product is queried, so the list handed to startBuy normally holds a
            // single entry.
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, final List<ProductDetails> productDetailsList) {
                            Log.i("GooglePlayUtil", "查询商品信息成功:" + productDetailsList.get(0).getProductId());

                            // The billing flow is launched on the activity's UI thread, with the
                            // order id carried in through the final capture.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startBuy(productDetailsList,orderId);
                                }
                            });
                        }
                    });
        }
    }

    private void startBuy(List<ProductDetails> productDetailsList,String profileId){
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        for(ProductDetails productDetails : productDetailsList){
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }

        // The caller's order id travels as the profile id and is attached to the purchase.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedProfileId(profileId)
                .setObfuscatedAccountId("test1234")
                .build();
        Log.i("GooglePlayUtil", "launchBillingFlow");
        // The returned result only says whether the purchase screen opened; the purchase outcome
        // itself arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
        Log.i("GooglePlayUtil", "billingResult:"+billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
    }
}
