/*
 * Checks Google Play purchases made from the game screen against the billing fake, reading the
 * results back as Unity messages. Each result goes to two receivers with the same comma-separated
 * text, and the tests cover a plain purchase, a paid one, one made before the connection finishes,
 * and owned purchases being reported again.
 */
package com.bradelin.shanhaiprequel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.bradelin.pay.GooglePlayUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

public class PurchaseTest extends AppTest {
    /**
     * Builds the two expected messages for one result. For example, "1,,," gives
     * RechargeToWebPanel.googlePayResult(1,,,) and the same call on _CommonHttpRequestManager.
     */
    private static List<String> payResults(String result) {
        return Arrays.asList("RechargeToWebPanel.googlePayResult(" + result + ")",
                "_CommonHttpRequestManager.googlePayResult(" + result + ")");
    }

    @Test
    public void buyingReportsNotConnectedUnpaidAndPaid() {
        UnityPlayerActivity game = startGame();
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
        // Without payNextFlow, the purchase reports 1 with its other fields empty.
        game.callGooglePay("gem_60", "order-1");
        ShadowLooper.idleMainLooper();
        assertEquals(payResults("1,,,"), unityMessages());

        ShadowLog.clear();
        // payNextFlow makes the next purchase succeed. The result then holds 0, the package name,
        // a token longer than 10 characters and the product id, and the token is read from the
        // third field.
        BillingClient.payNextFlow();
        game.callGooglePay("gem_60", "order-2");
        ShadowLooper.idleMainLooper();
        List<String> paid = unityMessages();
        String token = paid.get(0).split(",")[2];
        assertTrue(token.length() > 10);
        assertEquals(payResults("0,com.bradelin.shanhaiprequel," + token + ",gem_60"), paid);
    }

    @Test
    public void aPurchaseBeforeTheConnectionHasFinishedIsRefused() throws Exception {
        UnityPlayerActivity game = startGame();
        // The singleton is rebuilt without idling the looper, so its connection is still pending
        // and the purchase reports 3 at once.
        clear("com.bradelin.pay.GooglePlayUtil", "instance");
        GooglePlayUtil.getInstance().init(game);
        game.callGooglePay("gem_60", "order-3");
        assertEquals(payResults("3,,,"), unityMessages());
    }

    @Test
    public void ownedPurchasesAreReportedAgain() {
        UnityPlayerActivity game = startGame();
        ShadowLooper.idleMainLooper();
        // With nothing bought, the check sends nothing. After a purchase, both CheckUnConsume and
        // a new connection resend exactly the messages of that purchase.
        game.CheckUnConsume();
        ShadowLooper.idleMainLooper();
        assertTrue(unityMessages().isEmpty());

        BillingClient.payNextFlow();
        game.callGooglePay("gem_300", "order-4");
        ShadowLooper.idleMainLooper();
        List<String> paid = unityMessages();
        ShadowLog.clear();
        game.CheckUnConsume();
        ShadowLooper.idleMainLooper();
        assertEquals(paid, unityMessages());

        ShadowLog.clear();
        GooglePlayUtil.getInstance().startConnection();
        ShadowLooper.idleMainLooper();
        assertEquals(paid, unityMessages());
    }
}
