/*
 * Stand-in for Google Play asset delivery (com.google.android.play:core), which no registry here
 * serves. The store is a folder on this machine: see AssetPackManager.
 */
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    /** The folder that holds the pack's files. */
    public String assetsPath() {
        return assetsPath;
    }
}
