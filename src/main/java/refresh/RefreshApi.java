package refresh;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.SPLazyEditor;

/**
 * When each server list was last fetched, so that lists are fetched again only after an
 * interval; clearing it makes the next visit fetch at once.
 */
public final class RefreshApi {
    public final Cache cache = new Cache(
            AppUtils.getAppContext().getSharedPreferences("refresh_api_cache", Context.MODE_PRIVATE));

    private RefreshApi() {
    }

    public static final class Holder {
        public static final RefreshApi INSTANCE = new RefreshApi();

        private Holder() {
        }
    }

    public static final class Cache {
        public final Preferences preferences;

        Cache(SharedPreferences sp) {
            preferences = new Preferences(sp);
        }
    }

    public static final class Preferences {
        public final SharedPreferences sp;
        public final SPLazyEditor editor;

        Preferences(SharedPreferences sp) {
            this.sp = sp;
            editor = new SPLazyEditor(sp);
        }
    }
}
