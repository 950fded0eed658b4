/*
 * Tests the launcher's asset-pack start-up against a fake store. Each test points the store
 * property at a fresh temporary folder, lays out pack folders there or directly on the device, and
 * launches with permissions granted. It then waits on the main looper until the launcher starts
 * the game screen and finishes. The cases are packs already present, fetching with a progress
 * dialog and a retry, both packs finishing while the main thread is blocked, the mobile-data
 * confirmation, moving a stored game-code file into the files folder, and looking up which pack
 * holds a path.
 */
package com.bradelin.shanhaiprequel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bradelin.tools.GameInfoManager;
import com.google.android.play.core.assetpacks.AssetPackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class LaunchTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File store;

    /**
     * Each test gets a new, empty store, and tests that need a download write packs into it before
     * launching.
     */
    @Before
    public void emptyStore() throws IOException {
        store = tmp.newFolder("store");
        System.setProperty(AssetPackManager.STORE_PROPERTY, store.getPath());
    }

    /**
     * Clears the mobile-data flag so one test's setting does not carry into the next.
     */
    @After
    public void wifi() {
        System.clearProperty(AssetPackManager.MOBILE_DATA_PROPERTY);
    }

    /**
     * Writes a zero-filled file of the given size under root/name/Android and returns the pack
     * folder. For example, pack(store, "p", "b/c.bundle", 512) creates store/p/Android/b/c.bundle
     * of 512 bytes and returns store/p.
     */
    private static File pack(File root, String name, String file, int size) throws IOException {
        File f = new File(root, name + "/Android/" + file);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return new File(root, name);
    }

    /**
     * Packs end up in the assetpacks folder under the app's files directory.
     */
    private static File onDevice() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "assetpacks");
    }

    /**
     * Waits for a queued activity start, then checks that it targets the game screen and that the
     * launcher is finishing.
     */
    private static void assertGameOpens(GameMainActivity main) throws InterruptedException {
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void packsOnTheDeviceOpenTheGameWithNoDialog() throws Exception {
        // Both packs are already on the device, so the game opens with no dialog and no game-code
        // file appears.
        pack(onDevice(), "new_asset1_pack", "a.bundle", 10);
        pack(onDevice(), "new_asset2_pack", "b.bundle", 10);
        GameMainActivity main = launch();
        assertGameOpens(main);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new File(main.getFilesDir(), "Assembly-CSharp.dll").exists());
    }

    @Test
    public void packsAreFetchedWithProgressAndAMissingPackIsFetchedAgain() throws Exception {
        // Only the first pack is in the store: 1 MiB plus 0.5 MiB makes 1.5 MiB, which the dialog
        // shows as 1.50M/1.50M at 100% while the second pack is absent.
        pack(store, "new_asset1_pack", "a.bundle", 1024 * 1024);
        pack(store, "new_asset1_pack", "b/c.bundle", 512 * 1024);
        GameMainActivity main = launch();
        // Waits for the first "-2" entry under the AssetPack tag. The count check below expects
        // exactly one even after more time passes.
        idleUntil(() -> ShadowLog.getLogsForTag("AssetPack").stream().anyMatch(l -> l.msg.equals("-2")));

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Downloading AssetPacks(1-2)", shadowOf(dialog).getTitle());
        assertEquals("1.50M/1.50M", shadowOf(dialog).getMessage());
        assertEquals(100, dialog.getProgress());
        assertNull(shadowOf(main).peekNextStartedActivity());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("AssetPack").stream().filter(l -> l.msg.equals("-2")).count());

        // The second pack is built elsewhere and renamed into the store, so it appears there whole
        // rather than file by file.
        File staged = pack(tmp.newFolder(), "new_asset2_pack", "d.bundle", 2048);
        assertTrue(staged.renameTo(new File(store, "new_asset2_pack")));
        // Advancing a second of looper time gives the launcher a chance to look at the store again
        // and fetch the pack that has now arrived.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertGameOpens(main);
        assertFalse(dialog.isShowing());
        // Nested paths inside a pack are kept when it is copied to the device.
        assertTrue(new File(onDevice(), "new_asset1_pack/Android/b/c.bundle").exists());
        assertTrue(new File(onDevice(), "new_asset2_pack/Android/d.bundle").exists());
    }

    @Test
    public void bothPacksFetchedWhileTheMainThreadIsBusyOpenTheGameOnce() throws Exception {
        pack(store, "new_asset1_pack", "a.bundle", 1024 * 1024);
        pack(store, "new_asset2_pack", "b.bundle", 512 * 1024);
        GameMainActivity main = launch();
        // Only one main-looper task runs before this thread waits, so both downloads can finish
        // while the main thread handles nothing else.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The loop waits until the dot-prefixed copy of the second pack holds all 512 KiB or its
        // final folder exists. It makes at most 1000 waits of 10 ms.
        File last = new File(onDevice(), ".new_asset2_pack/Android/b.bundle");
        for (int i = 0; i < 1000 && last.length() < 512 * 1024 && !new File(onDevice(), "new_asset2_pack").exists(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);

        ProgressDialog[] dialog = new ProgressDialog[1];
        // The one-element array lets the lambda keep the dialog it saw. The wait ends once a
        // progress dialog exists and has closed.
        idleUntil(() -> (dialog[0] = (ProgressDialog) ShadowDialog.getLatestDialog()) != null && !dialog[0].isShowing());
        // The title counts the second of two packs, and the message shows its 0.5 MiB.
        assertEquals("Downloading AssetPacks(2-2)", shadowOf(dialog[0]).getTitle());
        assertEquals("0.50M/0.50M", shadowOf(dialog[0]).getMessage());
        assertGameOpens(main);
        // After more time and another idle no second start is queued, so the game opens only once
        // even though both packs finished together.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void onMobileDataTheConfirmationIsAskedAgainUntilAccepted() throws Exception {
        // With the mobile-data flag set, the launcher asks before downloading.
        System.setProperty(AssetPackManager.MOBILE_DATA_PROPERTY, "true");
        pack(store, "new_asset1_pack", "a.bundle", 100);
        pack(store, "new_asset2_pack", "b.bundle", 100);
        GameMainActivity main = launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // Refusing brings up a new confirmation, and no game starts until it is accepted.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertGameOpens(main);
    }

    @Test
    public void aLocallyStoredGameCodeFileReplacesTheOneInFiles() throws Exception {
        pack(onDevice(), "new_asset1_pack", "a.bundle", 10);
        pack(onDevice(), "new_asset2_pack", "b.bundle", 10);
        // The game-code file's path is stored under code_local before launch. Once the game opens,
        // its bytes are in the files folder and the original is gone, so the file is moved rather
        // than copied.
        File local = tmp.newFile("Assembly-CSharp.dll");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        GameInfoManager.SetAttibute("code_local", local.getPath());

        GameMainActivity main = launch();
        assertGameOpens(main);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(main.getFilesDir(), "Assembly-CSharp.dll").toPath()));
        assertFalse(local.exists());
    }

    @Test
    public void existFileNamesThePackHoldingThePath() throws Exception {
        File first = pack(onDevice(), "new_asset1_pack", "ui/a.bundle", 10);
        File second = pack(onDevice(), "new_asset2_pack", "maps/b.bundle", 10);
        assertGameOpens(launch());
        // ExistFile returns the folder of the pack holding the relative path, or an empty string
        // when no pack holds it.
        assertEquals(first.getPath(), UnityPlayerActivity.ExistFile("ui/a.bundle"));
        assertEquals(second.getPath(), UnityPlayerActivity.ExistFile("maps/b.bundle"));
        assertEquals("", UnityPlayerActivity.ExistFile("maps/none.bundle"));
    }
}
