/*
 * Stand-in for the Google Play services sign-in client (play-services-auth), whose sign-in service
 * the Android host here does not have and which is not rebuilt. See GoogleSignIn for how the
 * sign-in screen and its answer are carried.
 */
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String googleIdToken;

    SignInCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
