/*
 * Tests Google sign-in on the game screen with the GoogleSignIn fake. It covers the normal flow
 * through an activity result, the one-tap flow through an IntentSender, and sign-out. Results
 * reach Unity as LoginPanel.googleLoginResult(token), and the tests decode the token's payload to
 * check its claims. Restarting the screen shows whether a cached account is sent without the
 * sign-in screen opening.
 */
package com.bradelin.shanhaiprequel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.bradelin.login.GoogleLoginBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class SignInTest extends AppTest {
    private static final String ACCOUNT = "player@example.com";

    /** The ID token's claims, as the game's server reads them. */
    private static JSONObject claims(String message) throws Exception {
        // Strips the message wrapper, takes the second dot-separated part of the token, and
        // decodes it as URL-safe Base64 JSON.
        String token = message.substring("LoginPanel.googleLoginResult(".length(), message.length() - 1);
        return new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE)));
    }

    private static Intent chosen(Intent screen) {
        // Adds the test account to the sign-in screen's intent, as if the person chose it.
        return new Intent(screen).putExtra(GoogleSignIn.EXTRA_ACCOUNT, ACCOUNT);
    }

    /** CallGoogleLogin opens the sign-in screen; the person's answer comes back to the game screen. */
    private static void signIn(UnityPlayerActivity game, Intent answer) {
        game.CallGoogleLogin();
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        // A null answer stands for choosing the account, and any other intent is returned as it
        // is.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, answer == null ? chosen(screen.intent) : answer);
    }

    @Test
    public void signInSendsTheTokenAndARestartSendsTheCachedOne() throws Exception {
        ActivityController<UnityPlayerActivity> controller = gameController();
        UnityPlayerActivity game = controller.get();
        // An empty answer carries no account, so nothing reaches Unity.
        signIn(game, new Intent());
        assertTrue(unityMessages().isEmpty());

        signIn(game, null);
        assertEquals(1, unityMessages().size());
        JSONObject claims = claims(unityMessages().get(0));
        assertEquals(ACCOUNT, claims.getString("email"));
        assertEquals("YOUR_PRE_QUEL_CLIENT_ID.apps.googleusercontent.com", claims.getString("aud"));

        // After a restart the sign-in screen is not opened again, and the same token message is
        // sent a second time.
        controller.pause().stop().restart().start().resume();
        game.CallGoogleLogin();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(Collections.nCopies(2, unityMessages().get(0)), unityMessages());
    }

    @Test
    public void oneTapSendsTheTokenAndAPasswordOnlyShowsAToast() throws Exception {
        UnityPlayerActivity game = startGame();
        GoogleLoginBridge.getInstance().loginGoogle();
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        // Sending the request starts the sign-in screen on the application. Its nonce extra must
        // come back in the token's claims.
        request.send();
        Intent screen = shadowOf(game.getApplication()).getNextStartedActivity();
        String nonce = screen.getStringExtra(GoogleSignIn.EXTRA_NONCE);
        assertEquals(44, nonce.trim().length());

        game.onActivityResult(request.requestCode, Activity.RESULT_OK, chosen(screen));
        assertEquals(nonce, claims(unityMessages().get(0)).getString("nonce"));

        // A result holding only a password and no ID token shows the toast, and a cancelled result
        // sends nothing, so one message remains.
        game.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_PASSWORD, "secret"));
        assertEquals("idToken is null", ShadowToast.getTextOfLatestToast());
        game.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void afterSignOutARestartedScreenSignsInAgain() {
        ActivityController<UnityPlayerActivity> controller = gameController();
        UnityPlayerActivity game = controller.get();
        signIn(game, null);
        // After CallGoogleQuit, a restarted screen opens sign-in again instead of sending a cached
        // token, so only the first message exists.
        game.CallGoogleQuit();
        controller.pause().stop().restart().start().resume();
        game.CallGoogleLogin();
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(1, unityMessages().size());
    }
}
