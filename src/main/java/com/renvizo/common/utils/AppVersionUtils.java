/*
 * Version and install-time queries on the app's own package, plus a jump to its system details
 * page. The version methods forward to AppUtils, which returns 0 or an empty name when the lookup
 * fails.
 */
package com.renvizo.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** App version and install time, and the app's system settings page. */
public final class AppVersionUtils {
    private AppVersionUtils() {
    }

    public static int getVersionCode(Context context) {
        return AppUtils.getVersionCode(context);
    }

    public static String getVersionName() {
        return AppUtils.getVersionName();
    }

    /** When the app was first installed (ms), or 0 when unknown. */
    public static long getInstallTime() {
        try {
            Context context = AppUtils.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static void openAppSettings(Context context) {
        // A package: URI naming this app opens its details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
