/*
 * Stand-in for the Google Play services sign-in client (play-services-auth), whose sign-in service
 * the Android host here does not have and which is not rebuilt. The sign-in screen is an Intent of
 * action ACTION_SIGN_IN carrying the request (EXTRA_SERVER_CLIENT_ID, and EXTRA_NONCE for One Tap).
 * The person's answer is a result Intent holding the request's extras and the chosen account
 * (EXTRA_ACCOUNT), or for One Tap a saved password (EXTRA_PASSWORD); one holding neither is a
 * cancel. The account signed in here is kept for this process until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_NONCE = "nonce";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_PASSWORD = "password";
    // Play services' status code for a sign-in the person cancelled.
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        lastSignedInAccount = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_SERVER_CLIENT_ID), null);
        return new Task<>(lastSignedInAccount, null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
