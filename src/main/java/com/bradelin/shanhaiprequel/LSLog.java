package com.bradelin.shanhaiprequel;

import android.util.Log;

/**
 * The game's log calls, written to Android's log.
 */
public class LSLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
