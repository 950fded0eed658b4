package com.bradelin.shanhaiprequel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric as Android would, with the singletons of an earlier test gone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void newProcess() throws Exception {
        clear("com.bradelin.login.GoogleLoginBridge", "instance");
        clear("com.bradelin.pay.GooglePlayUtil", "instance");
        clear("com.bradelin.pay.AndroidUnityBridge", "instance");
        clear("com.google.android.gms.auth.api.signin.GoogleSignIn", "lastSignedInAccount");
        HaotianSDKBridge.SdkInitSuccess = false;
    }

    static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the main looper run until the condition holds, as the app's worker threads post to it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** What Unity's scripts received through UnitySendMessage, as "Object.method(message)". */
    static List<String> unityMessages() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith("UnitySendMessage ")) {
                sent.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return sent;
    }

    /** The launcher intent of the manifest, started; its permission prompt still open. */
    static GameMainActivity startLauncher() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        return Robolectric.buildActivity(GameMainActivity.class, launcher).setup().get();
    }

    /** The launcher started and its permission prompt answered "granted". */
    static GameMainActivity launch() {
        GameMainActivity main = startLauncher();
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        return main;
    }

    /** Answers the last permission prompt, which is then no longer among the started activities. */
    static String[] answerPermissions(Activity activity, int result) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(asked);
        }
        activity.onRequestPermissionsResult(1, asked, results);
        shadowOf(activity).clearNextStartedActivities();
        return asked;
    }

    /** The game screen, started as GameMainActivity starts it; its permission prompt left open. */
    static ActivityController<UnityPlayerActivity> gameController() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class);
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    static UnityPlayerActivity startGame() {
        return gameController().get();
    }
}
