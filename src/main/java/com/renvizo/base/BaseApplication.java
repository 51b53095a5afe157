/*
 * Application subclass holding three public static flags; its onCreate only calls the platform
 * implementation.
 */
package com.renvizo.base;

import android.app.Application;

public class BaseApplication extends Application {
    public static boolean sEnabled = true;
    public static boolean sForeground;
    public static boolean sInBackground;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
