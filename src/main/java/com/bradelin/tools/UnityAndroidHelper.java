/*
 * Static bridge that exposes device info, screen brightness and runtime permission calls, taking
 * its Activity as a plain Object through init. init must run before setScreenBrightness,
 * CheckSelfPermission or the permission requests, which otherwise return false or do nothing while
 * sActivity is null. Brightness changes are cached in a static field and applied on the activity's
 * main thread.
 */
package com.bradelin.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

public class UnityAndroidHelper {
    /**
     * Set only by init; every Activity-dependent method checks it for null first.
     */
    private static Activity sActivity;
    /**
     * Last requested brightness on a 0-255 scale; -1 means none has been requested yet.
     */
    private static int screenBrightness = -1;

    /**
     * activity must be an Activity, or the cast throws ClassCastException.
     */
    public static void init(Object activity) {
        sActivity = (Activity) activity;
    }

    /**
     * Heuristic match on Build strings commonly set by emulator images; a real device with
     * test-keys firmware also returns true.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static String phoneReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns false without posting when init hasn't run or when brightness equals the last value.
     * Otherwise, for example, 128 becomes 128/255 ≈ 0.502 of full brightness.
     */
    public static boolean setScreenBrightness(int brightness) {
        if (sActivity == null) {
            return false;
        }
        if (screenBrightness == brightness) {
            return false;
        }
        screenBrightness = brightness;
        // Window attributes must be changed on the UI thread, so the update is posted to the main
        // looper.
        Handler handler = new Handler(sActivity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = sActivity.getWindow().getAttributes();
                // Reads the field when the Runnable runs, not when it was posted, so two quick
                // calls both apply the latest value.
                lp.screenBrightness = screenBrightness * (1f / 255f);
                sActivity.getWindow().setAttributes(lp);
            }

        });
        return true;
    }

    public static boolean CheckSelfPermission(String permission) {
        if (sActivity == null)
            return false;
        return ActivityCompat.checkSelfPermission(sActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void RequestPermission(String permission) {
        if (sActivity == null)
            return;
        // Every request uses request code 1, so results arrive in the activity's
        // onRequestPermissionsResult with that code.
        ActivityCompat.requestPermissions(sActivity, new String[]{permission}, 1);
    }

    public static void RequestPermissions(String[] permissions) {
        if (sActivity == null)
            return;
        ActivityCompat.requestPermissions(sActivity, permissions, 1);
    }
}
