/*
 * Lets a Unity game sign a player in with Google and hand the resulting ID token back to a Unity
 * object. There are two flows: loginGoogle uses the One Tap sign-in client, and authLogin uses the
 * classic Google Sign-In intent. Each flow launches its UI on the Unity activity under its own
 * request code. The host activity must forward its onActivityResult to this bridge, which picks
 * the flow by request code, extracts the ID token and sends it through UnitySendMessage. The
 * cached activity and the clients created by the login methods persist between calls, so
 * onActivityResult and logout depend on an earlier login call on the same instance.
 */
package com.bradelin.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;

public class GoogleLoginBridge {

    private static final String TAG = "AndroidUnityBridge";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GoogleLoginBridge instance;

    public static GoogleLoginBridge getInstance() {
        if (instance == null) {
            instance = new GoogleLoginBridge();
        }
        return instance;
    }

    String SHANHAI_CLIENT_ID = "YOUR_SHANHAI_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Server (web) client ID passed to both flows, so the returned ID token is issued for that
     * audience.
     */
    String PRE_QUEL = "YOUR_PRE_QUEL_CLIENT_ID.apps.googleusercontent.com";
    private Activity unityActivity;
    private SignInClient oneTapClient;

    /**
     * Reads the static UnityPlayer.currentActivity by reflection, so this library builds without
     * Unity classes. A non-null result is cached. On a reflection failure the stack trace is
     * printed, null is returned, and the lookup is retried on the next call.
     */
    public Activity getUnityActivity() {
        if (unityActivity == null) {
            try {
                Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                unityActivity = (Activity) c.getField("currentActivity").get(c);
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return unityActivity;
    }

    /**
     * Request codes that tell the two flows apart in onActivityResult; they must differ from each
     * other and from any other codes the host activity uses.
     */
    int REQ_ONE_TAP = 2;

    int REQ_AUTH_LOGIN = 3;

    /**
     * Calls the static UnitySendMessage by reflection, targeting the method googleLoginResult on
     * the GameObject LoginPanel with the token as the message. Failures are only printed, so Unity
     * then receives nothing.
     */
    public void callUnityResult(String idToken) {
        try {
            Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
            c.getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(c, "LoginPanel", "googleLoginResult", String.format("%s", idToken));
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a new One Tap client in oneTapClient, which onActivityResult later reads. beginSignIn
     * runs asynchronously, and on success its pending intent is launched with REQ_ONE_TAP, so the
     * credential arrives through onActivityResult rather than as a return value.
     */
    public void loginGoogle() {
        Log.i(TAG, "googleLogin");
        oneTapClient = Identity.getSignInClient(getUnityActivity());
        BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setNonce(getNonce())
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(PRE_QUEL)
                        // Show all accounts, not only those previously used to sign in.
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                // Never sign in automatically, even with a single credential.
                .setAutoSelectEnabled(false)
                .build();

        // Listeners are scoped to the activity, so the Tasks API removes them once that activity
        // stops.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(getUnityActivity(), new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            getUnityActivity().startIntentSenderForResult(result.getPendingIntent().getIntentSender(), REQ_ONE_TAP, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(getUnityActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Base64-encodes 32 random bytes: 32 bytes form 11 groups of 3, which gives 44 characters.
     * DEFAULT flags also append a trailing newline.
     */
    private String getNonce() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[32];
        secureRandom.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * resultCode is never checked; a cancelled or failed sign-in surfaces as an ApiException in
     * either branch and is only logged. Request codes other than the two above are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"onActivityResult:requestCode:"+requestCode);
        if (requestCode == REQ_ONE_TAP) {
            try {
                // Reads the credential with the client that loginGoogle created.
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                Log.i(TAG, "idToken:" + (idToken != null ? "received" : "null"));
                if (idToken != null) {
                    // Hand the ID token over to Unity.
                    Log.i(TAG, "idToken received");
                    callUnityResult(idToken);
                } else {
                    Toast.makeText(unityActivity, "idToken is null", Toast.LENGTH_SHORT).show();
                }
            } catch (ApiException e) {
                Log.i(TAG, e.getLocalizedMessage());
            }
        } else if (requestCode == REQ_AUTH_LOGIN) {
            // getResult throws ApiException when the task failed, which routes failures into the
            // catch block instead of returning an account.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                if (idToken != null) {
                    Log.i(TAG, "idToken received");
                    callUnityResult(idToken);
                } else {
                    Log.i(TAG, "idToken is null");
                }
            } catch (ApiException e) {
                e.printStackTrace();
                Log.i(TAG, "ApiException:" + e.getLocalizedMessage() + e.getMessage());
            }
        }
    }

    // 创建可以使用谷歌登录的客户端
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Requests the email address plus an ID token for the server client, on top of the basic
     * profile. The result comes back through onActivityResult under REQ_AUTH_LOGIN.
     */
    public void authLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(PRE_QUEL)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getUnityActivity(), gso);
        Intent signIntent = mGoogleSignInClient.getSignInIntent();
        getUnityActivity().startActivityForResult(signIntent, REQ_AUTH_LOGIN);
    }

    /**
     * Reads the account cached on the device, without opening any UI. It returns the token only
     * when both the account and its ID token are present, and null otherwise.
     */
    public String getLoginAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getUnityActivity());
        if (account != null) {
            String idToken = account.getIdToken();
            if (idToken != null) {
                Log.i(TAG, "idToken received");
                return idToken;
            }
        }
        return null;
    }

    /**
     * Signs out only the classic client created by authLogin. It does nothing if authLogin has not
     * run on this instance.
     */
    public void logout() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }
}
