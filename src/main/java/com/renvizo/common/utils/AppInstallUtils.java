/*
 * Checks whether another package is installed by asking the PackageManager for its info.
 * isAppInstalled is the same check under a second name.
 */
package com.renvizo.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether another app is installed. */
public final class AppInstallUtils {
    private AppInstallUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }
}
