package util;

/** Log helper of the app: writes to android.util.Log. */
public final class ClickUtils {
    private static long lastClickTime;
    private static int lastClickId;

    /** True when called again within 500 ms of the last accepted click. */
    public static synchronized boolean isFastClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** True when the same view id is clicked again within 500 ms. */
    public static synchronized boolean isRepeatedClick(int viewId) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (viewId == lastClickId && now - lastClickTime < 500) {
            return true;
        }
        lastClickId = viewId;
        lastClickTime = now;
        return false;
    }

    private ClickUtils() {
    }
}
