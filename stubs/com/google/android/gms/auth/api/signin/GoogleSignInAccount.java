/*
 * Stand-in for the Google Play services sign-in client (play-services-auth), whose sign-in service
 * the Android host here does not have and which is not rebuilt. See GoogleSignIn for how the
 * sign-in screen and its answer are carried.
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String idToken;

    /**
     * The ID token is an unsigned JWT made from the chosen account, the requested server client id
     * (its audience) and the nonce; with no client id requested there is none.
     */
    public GoogleSignInAccount(String email, String serverClientId, String nonce) {
        String token = null;
        if (serverClientId != null) {
            try {
                JSONObject claims = new JSONObject()
                        .put("iss", "https://accounts.google.com")
                        .put("aud", serverClientId)
                        .put("sub", email)
                        .put("email", email)
                        .putOpt("nonce", nonce);
                token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        idToken = token;
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getIdToken() {
        return idToken;
    }
}
