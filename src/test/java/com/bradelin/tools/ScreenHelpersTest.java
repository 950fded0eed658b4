/*
 * Checks the screen helpers under Robolectric on a plainly started Activity: the alert and
 * replace-APK dialogs of the HTTP helpers, screen brightness and device facts from
 * UnityAndroidHelper, and the single progress dialog of ProgressDialogHelper. Dialogs are found
 * through Robolectric's record of the latest one shown and driven by clicking their positive
 * button.
 */
package com.bradelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.bradelin.pay.ProgressDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Checks the positive button's label, clicks it, and then idles the main looper so that any
     * work the click posted has run before the test asserts.
     */
    private static void clickOk(String expectedLabel) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedLabel, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alertOkFinishesAndReplaceApkOkCallsTheListener() {
        LSHttpHelper.ShowAlertDialog(activity, "network error");
        assertEquals("network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickOk("OK");
        // Pressing OK on the plain alert finishes the activity.
        assertTrue(activity.isFinishing());

        AtomicInteger replaced = new AtomicInteger();
        HttpHelper.ShowReplaceApkDialog(activity, "new version", "Update", replaced::incrementAndGet);
        clickOk("Update");
        LSHttpHelper.ShowReplaceApkDialog(activity, "new version", replaced::incrementAndGet);
        clickOk("OK");
        // Each replace dialog calls its listener once on OK; the LSHttpHelper version takes no
        // label and shows "OK".
        assertEquals(2, replaced.get());
    }

    @Test
    public void deviceFactsAndScreenBrightness() {
        UnityAndroidHelper.init(activity);
        // Gives true when the brightness changes and false when the same value is set again. The
        // window change is posted to the main looper, so the looper is idled before reading it; 51
        // of 255 is 0.2.
        assertTrue(UnityAndroidHelper.setScreenBrightness(51));
        assertFalse(UnityAndroidHelper.setScreenBrightness(51));
        ShadowLooper.idleMainLooper();
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        assertEquals(Build.VERSION.RELEASE, UnityAndroidHelper.phoneReleaseVersion());
        assertFalse(UnityAndroidHelper.isEmulator());
        // A fingerprint like that of an SDK emulator image makes isEmulator true, while
        // Robolectric's default build does not.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15/AE3A/123:user/release-keys");
        assertTrue(UnityAndroidHelper.isEmulator());
    }

    @Test
    public void progressDialogShowsUpdatesAndCloses() {
        ProgressDialogHelper.showProgressDialog(activity, "Checking", "");
        android.app.Dialog earlier = ShadowDialog.getLatestDialog();
        // Showing a second dialog closes the first, which is why "earlier" must no longer be
        // showing.
        ProgressDialogHelper.showProgressDialog(activity, "Downloading", "0.00M/2.00M");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        ProgressDialogHelper.updateProgress(45);
        ProgressDialogHelper.updateTitle("Unpacking");
        ProgressDialogHelper.updateMessage("0.90M/2.00M");
        assertTrue(dialog.isShowing());
        assertFalse(earlier.isShowing());
        assertEquals(45, dialog.getProgress());
        assertEquals("Unpacking", shadowOf(dialog).getTitle());
        assertEquals("0.90M/2.00M", shadowOf(dialog).getMessage());

        ProgressDialogHelper.dismissProgressDialog();
        assertFalse(dialog.isShowing());
        // Once the dialog is dismissed, updates are ignored, so the progress stays at 45.
        ProgressDialogHelper.updateProgress(90);
        assertEquals(45, dialog.getProgress());
    }
}
