/*
 * Stand-in for Google Play asset delivery (com.google.android.play:core), which no registry here
 * serves. The store is a folder on this machine: see AssetPackManager.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context);
    }
}
