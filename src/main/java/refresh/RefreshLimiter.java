package refresh;

import com.renvizo.common.utils.SpUtils;

import timestamp.TimestampManager;

/**
 * Limits how often a server list is fetched again: a key may refresh once its last fetch,
 * recorded in TimestampManager, is at least the interval of its type old. Callers record the
 * time of a successful fetch with {@link #recordRefresh}.
 */
public final class RefreshLimiter {

    public static final long REFRESH_INTERVAL_MILLIS = 10 * 60 * 1000L;

    private RefreshLimiter() {
    }

    public static final class Holder {
        public static final RefreshLimiter INSTANCE = new RefreshLimiter();

        private Holder() {
        }
    }

    /** Whether the list of {@code type} stored under {@code key} may be fetched again now. */
    public boolean canRefresh(String type, String key) {
        long last = prefs().getLong(key, 0L);
        long now = System.currentTimeMillis();
        return last <= 0L || now < last || now - last >= REFRESH_INTERVAL_MILLIS;
    }

    public void recordRefresh(String key) {
        prefs().putLong(key, System.currentTimeMillis());
    }

    private static SpUtils prefs() {
        return TimestampManager.Holder.instance.storage.prefs;
    }
}
