/*
 * Exercises the game screen, UnityPlayerActivity, which each test starts fresh through AppTest's
 * helpers. The tests cover the splash over the player and the SDK flag, the repeated phone and
 * storage permission prompt, and lifecycle and input calls forwarded to the player, read back from
 * the "UnityPlayer" log tag. They also cover opening a URL only when its package is installed, and
 * the permission checks and requests Unity makes on the activity or through UnityAndroidHelper.
 */
package com.bradelin.shanhaiprequel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradelin.tools.UnityAndroidHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameScreenTest extends AppTest {
    @Test
    public void splashCoversThePlayerUntilHiddenAndTheSdkIsReady() {
        // The flag is static and AppTest resets it before each test, so here only starting the
        // screen can set it.
        assertFalse(HaotianSDKBridge.SdkInitSuccess);
        UnityPlayerActivity game = startGame();
        assertTrue(game.GetSdkInitSuccess());
        // The player view is expected as the first child of the content frame, with the splash
        // image as its own first child until HideSplash.
        assertSame(game.mUnityPlayer, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        ImageView splash = (ImageView) game.mUnityPlayer.getChildAt(0);
        assertNotNull(splash.getDrawable());

        game.HideSplash();
        // The main looper is idled so that any removal HideSplash posts has run before the
        // children are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, game.mUnityPlayer.getChildCount());
    }

    @Test
    public void phoneAndStoragePermissionsAreAskedAgainUntilGranted() {
        UnityPlayerActivity game = startGame();
        ShadowActivity.PermissionsRequest first = shadowOf(game).getLastRequestedPermission();
        // The prompt asks for phone state and storage together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                first.requestedPermissions);

        // With a rationale due for phone state, a denial makes the screen ask again, using a new
        // request for the same two permissions.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        answerPermissions(game, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest second = shadowOf(game).getLastRequestedPermission();
        assertNotSame(first, second);
        assertArrayEquals(first.requestedPermissions, second.requestedPermissions);

        answerPermissions(game, PackageManager.PERMISSION_GRANTED);
        // Granting asks nothing further, so the same request object is still the last one.
        assertSame(second, shadowOf(game).getLastRequestedPermission());
        // Without a rationale, another denial also asks nothing more, so the prompt repeats only
        // while Android reports that a rationale should be shown.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        answerPermissions(game, PackageManager.PERMISSION_DENIED);
        assertSame(second, shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void lifecycleAndInputReachThePlayerAndDestroyEndsTheProcess() {
        ActivityController<UnityPlayerActivity> controller = gameController();
        UnityPlayerActivity game = controller.get();
        // Clearing the log drops the calls made during setup, so the list built below holds only
        // this test's calls.
        ShadowLog.clear();
        controller.pause().resume();
        game.onLowMemory();
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
        game.onWindowFocusChanged(false);
        // Back down and back up are both consumed, and, as checked below, neither finishes the
        // screen.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.dispatchKeyEvent(new KeyEvent(0, "text", 0, 0)));
        assertFalse(game.isFinishing());
        assertTrue(game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(game.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
        controller.pause().stop().destroy();

        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            calls.add(item.msg.split(" ")[0]);
        }
        // onLowMemory and only one of the two trim calls are expected to reach the player as
        // lowMemory. The three key events and two motion events give five injectEvent entries, and
        // the closing pause, stop and destroy log pause twice and then destroy.
        assertEquals(Arrays.asList("pause", "resume", "lowMemory", "lowMemory", "configurationChanged",
                "windowFocusChanged", "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent",
                "pause", "pause", "destroy"), calls);
        // Destroying the screen is expected to kill the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void urlOpensOnlyWhenItsAppIsInstalled() {
        UnityPlayerActivity game = startGame();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.community";
        // Only this package is registered with the shadow package manager, so the other name
        // counts as not installed.
        shadowOf(game.getPackageManager()).installPackage(installed);

        // A missing package returns false and starts nothing. An installed one returns true and
        // starts an ACTION_VIEW intent for the given URL.
        assertFalse(game.CheckAppIsInstalled("com.example.missing", "https://example.com/missing"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(game.CheckAppIsInstalled("com.example.community", "https://example.com/page"));
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/page", opened.getDataString());
    }

    @Test
    public void unityChecksAndAsksPermissions() {
        UnityPlayerActivity game = startGame();
        // Pointing UnityAndroidHelper at the screen makes its static calls act on the same
        // activity as the instance methods.
        UnityAndroidHelper.init(game);
        assertFalse(game.CheckSelfPermission(Manifest.permission.CAMERA));
        assertFalse(UnityAndroidHelper.CheckSelfPermission(Manifest.permission.CAMERA));

        game.RequestPermission(Manifest.permission.CAMERA);
        // Each request, single or several, on the activity or through the helper, replaces the
        // last one recorded.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        String[] several = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        game.RequestPermissions(several);
        assertArrayEquals(several, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        UnityAndroidHelper.RequestPermission(Manifest.permission.RECORD_AUDIO);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        UnityAndroidHelper.RequestPermissions(several);
        assertArrayEquals(several, shadowOf(game).getLastRequestedPermission().requestedPermissions);

        // Granting through the application's shadow turns both checks true, so the two read the
        // same grant state.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(game.CheckSelfPermission(Manifest.permission.CAMERA));
        assertTrue(UnityAndroidHelper.CheckSelfPermission(Manifest.permission.CAMERA));
    }
}
