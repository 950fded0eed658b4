/*
 * Stand-in for Google Play asset delivery (com.google.android.play:core), which no registry here
 * serves. The store is a folder on this machine, named by the system property "assetpacks.store":
 * each sub-folder is one pack's files. fetch copies a pack to files/assetpacks/<name>, its place on
 * the device. The property "assetpacks.mobile_data" set to true says the device is on mobile data.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AssetPackManager {
    public static final String STORE_PROPERTY = "assetpacks.store";
    public static final String MOBILE_DATA_PROPERTY = "assetpacks.mobile_data";
    // Play's error codes for a pack the store does not have, and for a broken download.
    private static final int PACK_UNAVAILABLE = -2;
    private static final int NETWORK_ERROR = -6;

    private final File packsDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> waitingForWifi = new ArrayList<>();
    private boolean mobileDataConfirmed;

    AssetPackManager(Context context) {
        packsDir = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Delivers the packs on a worker thread; on mobile data they wait for the person's consent. */
    public synchronized void fetch(final List<String> packNames) {
        if (Boolean.getBoolean(MOBILE_DATA_PROPERTY) && !mobileDataConfirmed) {
            for (String name : packNames) {
                waitingForWifi.add(name);
                report(new AssetPackState(name, AssetPackStatus.WAITING_FOR_WIFI, 0, 0, 0));
            }
            return;
        }
        new Thread(() -> {
            for (String name : packNames) {
                download(name);
            }
        }).start();
    }

    private void download(String name) {
        File location = new File(packsDir, name);
        Path source = new File(System.getProperty(STORE_PROPERTY, ""), name).toPath();
        if (location.isDirectory()) {
            report(new AssetPackState(name, AssetPackStatus.COMPLETED, 0, 0, 0));
            return;
        }
        if (!Files.isDirectory(source)) {
            report(new AssetPackState(name, AssetPackStatus.FAILED, 0, 0, PACK_UNAVAILABLE));
            return;
        }
        long done = 0;
        long total = 0;
        try {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(source)) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            for (Path file : files) {
                total += Files.size(file);
            }
            // Copied beside its place first, so a pack has a location only once it is whole.
            final File partial = new File(packsDir, "." + name);
            partial.mkdirs();
            for (Path file : files) {
                Path target = partial.toPath().resolve(source.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                done += Files.size(file);
                report(new AssetPackState(name, AssetPackStatus.DOWNLOADING, done, total, 0));
            }
            // As with Play, the pack gets its location in the same step that reports it COMPLETED.
            final long size = total;
            mainHandler.post(() -> notifyListeners(partial.renameTo(location)
                    ? new AssetPackState(name, AssetPackStatus.COMPLETED, size, size, 0)
                    : new AssetPackState(name, AssetPackStatus.FAILED, size, size, NETWORK_ERROR)));
        } catch (IOException e) {
            report(new AssetPackState(name, AssetPackStatus.FAILED, done, total, NETWORK_ERROR));
        }
    }

    private void report(final AssetPackState state) {
        mainHandler.post(() -> notifyListeners(state));
    }

    private void notifyListeners(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        File[] packs = packsDir.listFiles();
        if (packs != null) {
            for (File pack : packs) {
                if (pack.isDirectory() && !pack.getName().startsWith(".")) {
                    locations.put(pack.getName(), new AssetPackLocation(pack.getPath()));
                }
            }
        }
        return locations;
    }

    public AssetPackLocation getPackLocation(String packName) {
        return getPackLocations().get(packName);
    }

    /** Asks whether to download over mobile data; OK lets the waiting packs go on. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        final Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setTitle("Mobile data")
                .setMessage("Download the game's asset packs over mobile data?")
                .setCancelable(false)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> waiting;
                        synchronized (AssetPackManager.this) {
                            mobileDataConfirmed = true;
                            waiting = new ArrayList<>(waitingForWifi);
                            waitingForWifi.clear();
                        }
                        task.setResult(Activity.RESULT_OK);
                        fetch(waiting);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.setResult(Activity.RESULT_CANCELED);
                    }
                })
                .show();
        return task;
    }
}
