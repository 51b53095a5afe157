package util;

import android.content.SharedPreferences;

import com.renvizo.common.utils.SpUtils;

/** The login preferences as the oversea flavour reads them. */
public final class PreferenceStore {
    public final SharedPreferences preferences;
    private final SpUtils sp;

    public PreferenceStore(SpUtils sp) {
        this.sp = sp;
        this.preferences = sp.preferences;
    }

    public void putString(String key, String value) {
        sp.putString(key, value);
    }
}
