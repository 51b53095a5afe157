// Stand-in for ShareSDK's log (cn.sharesdk.framework.utils.SSDKLog, not served here), writing to
// logcat under the tag "ShareSDK": log at info level (a message, optionally formatted with args),
// logDebug, logWarning and logError.
package cn.sharesdk.framework.utils;

import android.util.Log;

public final class SSDKLog {
    private static final String TAG = "ShareSDK";
    private static final SSDKLog INSTANCE = new SSDKLog();

    private SSDKLog() {
    }

    public static SSDKLog getInstance() {
        return INSTANCE;
    }

    public void log(Object message) {
        if (message instanceof Throwable) {
            Log.i(TAG, "", (Throwable) message);
        } else {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public void logError(Object error) {
        if (error instanceof Throwable) {
            Log.e(TAG, "", (Throwable) error);
        } else {
            Log.e(TAG, String.valueOf(error));
        }
    }

    public void log(String message, Object... args) {
        Log.i(TAG, args == null || args.length == 0 ? message : String.format(message, args));
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    public void logWarning(Throwable t) {
        Log.w(TAG, "", t);
    }
}
