package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvizo.common.utils.AppUtils;

/** A preferences file with one pending editor: puts collect in {@link #editor}, {@link #apply()} writes them. */
public final class PreferenceHelper {
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public PreferenceHelper(String name) {
        preferences = AppUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    /** Same as putInt, value first. */
    public void setInt(int value, String key) {
        editor.putInt(key, value);
    }

    public void apply() {
        editor.apply();
    }
}
