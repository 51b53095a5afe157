package i4;

import android.text.TextUtils;

import com.renvizo.common.global.SPGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/** Remote configuration values by key, kept as the JSON the server sent. */
public final class RemoteConfig {
    private static final String PREFIX = "remote_config_";

    private RemoteConfig() {
    }

    public static void put(String key, String json) {
        SPGlobal.getPackageSPUtils().putString(PREFIX + key, json);
    }

    /** The key's JSON object, or null when none was received or it is not an object. */
    public static JSONObject getJson(String key) {
        String json = SPGlobal.getPackageSPUtils().getString(PREFIX + key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
