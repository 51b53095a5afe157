// Stand-in for the OPPO/HeyTap push SDK (com.heytap.msp.push, not served here): the push service
// is there only on OPPO-family devices.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

public class HeytapPushManager {
    private static int permissionRequests;

    public static boolean isSupportPush(Context context) {
        String brand = Build.BRAND;
        return "oppo".equalsIgnoreCase(brand) || "realme".equalsIgnoreCase(brand)
                || "oneplus".equalsIgnoreCase(brand);
    }

    public static void requestNotificationPermission() {
        permissionRequests++;
    }

    public static int getPermissionRequestCount() {
        return permissionRequests;
    }
}
