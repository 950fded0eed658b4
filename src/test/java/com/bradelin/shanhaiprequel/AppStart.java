/*
 * Drives one full start-up under Robolectric and prints each step rather than asserting it. The
 * launcher opens and its permission prompt is answered. The main looper is then stepped by hand
 * while fake time advances, until the launcher queues another screen, which is built from the
 * launcher's intent. Dialog changes are printed as they happen, so the output reads like what a
 * person would see.
 */
package com.bradelin.shanhaiprequel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as Android would (the README's start command): the launcher, its permission
 * prompt answered "allow", the asset packs fetched from the folder named by -Dassetpacks.store,
 * then the game screen. It prints what the person sees.
 */
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        GameMainActivity main = startLauncher();
        System.out.println("Screen: " + main.getComponentName().getShortClassName());
        String[] asked = answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        System.out.println("Permission prompt: " + Arrays.toString(asked) + " -> allowed");

        String seen = "";
        // At most 6000 steps. A step on an idle looper sleeps and advances the clock by 10 ms so
        // worker threads and delayed posts can progress; a busy looper runs just one task. The
        // loop stops as soon as an activity start is queued.
        for (int i = 0; i < 6000 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Empty when no dialog is showing. A progress dialog prints its title, message and
            // percent, and any other dialog is cast to AlertDialog and printed by its message.
            String now = dialog == null || !dialog.isShowing() ? "" : dialog instanceof ProgressDialog
                    ? "Dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf((ProgressDialog) dialog).getMessage()
                    + " | " + ((ProgressDialog) dialog).getProgress() + "%"
                    : "Dialog: " + shadowOf((AlertDialog) dialog).getMessage();
            // Only changes are printed, so a dialog that stays the same across many steps shows
            // once, and a switch to empty prints "Dialog closed".
            if (!now.equals(seen)) {
                System.out.println(now.isEmpty() ? "Dialog closed" : now);
            }
            seen = now;
        }
        Intent game = shadowOf(main).getNextStartedActivity();
        if (game == null) {
            throw new AssertionError("the game screen did not open; is -Dassetpacks.store a folder with both packs?");
        }
        System.out.println("Launcher finished: " + main.isFinishing());
        // Robolectric only records the launcher's start request, so the game screen is built here
        // from that intent. The splash counts as shown while the player view still has children.
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class, game).setup().get();
        System.out.println("Screen: " + game.getComponent().getShortClassName() + " (Unity player, splash "
                + (unity.mUnityPlayer.getChildCount() > 0 ? "shown" : "hidden") + ")");
    }
}
