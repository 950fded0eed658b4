/*
 * Hosts the Unity player as the activity's single content view and bridges it to Android.
 * Lifecycle, memory, configuration, focus, key and touch events are all forwarded to the player.
 * Public methods start payment, login, permission and app checks and remove the splash. onCreate
 * builds the player before the splash image is added and the content view is set, and the SDK
 * bridge, permission check and billing setup run after that. A login value read on each onStart
 * decides whether a login call answers at once or starts authentication, and every permission
 * request here uses request code 1, so each answer reaches the one result handler.
 */
package com.bradelin.shanhaiprequel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradelin.login.GoogleLoginBridge;
import com.bradelin.pay.AndroidUnityBridge;
import com.bradelin.pay.GooglePlayUtil;
import com.bradelin.tools.AppOperationUtils;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    /**
     * Built in onCreate and used by every lifecycle and input override below; it is also the
     * parent of the splash view.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Splash image laid over the player from onCreate until HideSplash removes it and sets this to
     * null.
     */
    private ImageView bgView;

    private HaotianSDKBridge sdkBridge;

    /**
     * Value from GoogleLoginBridge.getLoginAccount, refreshed on every onStart; while non-null,
     * CallGoogleLogin sends it to the LoginPanel object in Unity instead of calling authLogin.
     */
    private String IdToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is added to the window, so it
        // comes first, ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        hideBottomUIMenu();
        // Screen size in pixels, used below as the splash view's size inside the player.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The "unity" extra is passed through updateUnityCommandLineArguments and written back
        // before the player is constructed; here the method returns its input unchanged, and
        // subclasses can override it.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this);

        try{
            bgView = new ImageView(UnityPlayer.currentActivity);
            // The splash is found by the drawable name "company"; any exception while building or
            // adding it is caught and logged, and startup goes on without a splash.
            int imgRes = getResources().getIdentifier("company","drawable",getPackageName());
            bgView.setImageResource(imgRes);
            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            bgView.setLayoutParams(lp);
            mUnityPlayer.addView(bgView,width,height);
        }catch (Exception e){

            LSLog.e("cmx","ocreate bgview errr");
        }

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // The SDK bridge receives this activity and the saved state once the content view is set;
        // InitSDK then only checks and requests permissions, and billing setup comes last.
        sdkBridge = new HaotianSDKBridge();
        sdkBridge.SetActivity(this,savedInstanceState);

        InitSDK();

        GooglePlayUtil.getInstance().init(this);
    }

    private void InitSDK(){
        try{
            // If either the phone-state or the external-write permission is missing, both are
            // requested together with code 1; if the check itself throws, the same request is made
            // anyway.
            boolean hasReadPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            boolean hasExternalWritePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            if (!hasReadPermission ||  !hasExternalWritePermission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }catch (Exception e){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
    /**
     * Only results[0] is checked, whatever the request code. If it is denied, the same
     * two-permission request is issued again, until the system no longer lets the app ask.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] results){
        // results is empty when the request was interrupted
        if (results.length > 0 && results[0] != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
    /**
     * API 12 to 18 only hide the navigation bar; API 19 and up also hide the status bar and use
     * sticky immersive mode, so bars shown by a swipe hide again by themselves; below API 12
     * nothing changes.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    public void HideSplash(){
        // The removal is posted to the main looper, so HideSplash may be called from any thread;
        // the view reference is dropped once it is removed.
        Handler mainHandler = new Handler(this.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mUnityPlayer.removeView(bgView);
                bgView = null;
                LSLog.d("cmx"," remove bgView");
            }
        });
    }
    public void callGooglePay(String productId, String orderId){
            LSLog.d("TEST",productId);
        AndroidUnityBridge.getInstance().callGooglePay(productId,orderId);
    }
    public void CallGoogleLogin(){
        if(IdToken != null)
        {
            UnityPlayer.UnitySendMessage("LoginPanel","googleLoginResult",IdToken);
        }
        else
        {
            GoogleLoginBridge.getInstance().authLogin();
        }
    }
    public void CallGoogleQuit(){
        GoogleLoginBridge.getInstance().logout();
    }
    public void CheckUnConsume()
    {
        AndroidUnityBridge.getInstance().checkUnconsumed();
    }
    public boolean GetSdkInitSuccess()
    {
        // Reads the static flag kept by HaotianSDKBridge; this activity never sets it.
        return HaotianSDKBridge.SdkInitSuccess;
    }

    /**
     * Returns true only when the package is installed and the url was opened with an ACTION_VIEW
     * intent; if parsing or starting the intent throws, for example when no app can open the url,
     * the exception is printed and false is returned although the app is installed.
     */
    public boolean CheckAppIsInstalled(String packageName,String url)
    {
        try {
            boolean result = AppOperationUtils.checkAppInstalled(this,packageName);
            if(result) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                startActivity(intent);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    public static  String ExistFile(String path){
        return GameMainActivity.ExistFile(path);
    }

    /**
     * Uses the same request code 1 as InitSDK, so results arrive at onRequestPermissionsResult,
     * which looks only at the first result and, on a denial it may still ask about, requests the
     * phone-state and storage pair rather than these permissions.
     */
    public void RequestPermissions(String[] permissions){
        ActivityCompat.requestPermissions(this,permissions,1);
    }

    public boolean CheckSelfPermission(String permission){
        return ContextCompat.checkSelfPermission(this,permission) == PackageManager.PERMISSION_GRANTED;
    }
    public void RequestPermission(String permission){
        ActivityCompat.requestPermissions(this,new String[]{permission},1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Every activity result goes to the login bridge, whatever its request code.
        GoogleLoginBridge.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see it instead of the launch intent.
        super.setIntent(intent);
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onDestroy() {
        LSLog.d("cmx","OnDestroy");
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
        mUnityPlayer.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player is resumed here as well as in onResume, and paused in both onPause and
        // onStop.
        mUnityPlayer.resume();
        // Re-read each time the activity becomes visible, so a login made elsewhere is picked up
        // by the next CallGoogleLogin.
        IdToken = GoogleLoginBridge.getInstance().getLoginAccount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level reaches the player; other trim levels go just to the
        // framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-key events are injected into the player at once; all others take normal dispatch,
        // which ends in onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Neither key override calls super, so the framework's default key handling, such as Back
        // finishing the activity, does not run; the player's result is returned.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events go straight to the player and never to the framework's
        // default handling.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

}
