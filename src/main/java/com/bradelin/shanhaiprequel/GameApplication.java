/*
 * Application subclass whose startup only runs the platform default behaviour.
 */
package com.bradelin.shanhaiprequel;

import android.app.Application;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
