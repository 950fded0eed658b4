/*
 * Stand-in for Google Play asset delivery (com.google.android.play:core), which no registry here
 * serves. The store is a folder on this machine: see AssetPackManager.
 */
package com.google.android.play.core.assetpacks.model;

public interface AssetPackStatus {
    int UNKNOWN = 0;
    int PENDING = 1;
    int DOWNLOADING = 2;
    int COMPLETED = 4;
    int FAILED = 5;
    int CANCELED = 6;
    int WAITING_FOR_WIFI = 7;
}
