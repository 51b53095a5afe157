package q4;

/** Log helper of the app: writes to android.util.Log. */
public final class RateLimiter {
    private static long windowStart;
    private static int count;

    /** True when more than {@code maxPerSecond} calls came within the current second. */
    public static synchronized boolean isLimited(int maxPerSecond) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - windowStart >= 1000) {
            windowStart = now;
            count = 0;
        }
        count++;
        return count > maxPerSecond;
    }

    private RateLimiter() {
    }
}
