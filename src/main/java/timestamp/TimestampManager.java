package timestamp;

import com.renvizo.common.utils.SpUtils;

/**
 * When each server list was last fetched, by list type (for example "type_theme_list"), in
 * preferences "refresh_timestamp". RefreshLimiter reads these times.
 */
public final class TimestampManager {

    public static final String PREFS_NAME = "refresh_timestamp";

    public final Storage storage = new Storage();

    private TimestampManager() {
    }

    public static final class Holder {
        public static final TimestampManager instance = new TimestampManager();

        private Holder() {
        }
    }

    public static final class Storage {
        public final SpUtils prefs = SpUtils.getInstance(PREFS_NAME);

        private Storage() {
        }
    }
}
