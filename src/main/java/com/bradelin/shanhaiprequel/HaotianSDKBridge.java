package com.bradelin.shanhaiprequel;

import android.app.Activity;
import android.os.Bundle;

/**
 * Keeps the game screen's activity for the SDK; the SDK counts as initialised once it holds one.
 */
public class HaotianSDKBridge {
    public static boolean SdkInitSuccess = false;

    private Activity mActivity;

    public void SetActivity(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        SdkInitSuccess = mActivity != null;
    }
}
