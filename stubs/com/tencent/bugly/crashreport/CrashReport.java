// Stand-in for Bugly crash reporting (com.tencent.bugly, not served here): keeps the device id
// and whether reporting was started; there is no crash server to send to.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static volatile String deviceId;
    private static volatile boolean initialized;

    public static void setDeviceId(Context context, String id) {
        deviceId = id;
    }

    public static void initCrashReport(Context context) {
        initialized = true;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
