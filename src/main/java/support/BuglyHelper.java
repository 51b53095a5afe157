package support;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Starts crash reporting, keyed by the device's push token or id.
 */
public final class BuglyHelper {

    private BuglyHelper() {
    }

    public static void init(Context context, String deviceToken) {
        CrashReport.setDeviceId(context, deviceToken);
        CrashReport.initCrashReport(context);
    }
}
