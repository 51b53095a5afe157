// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework, not served here): a platform's saved
// account (user id, token, expiry and other values), kept in the app's SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final String platformName;
    private final Map<String, String> memory = new HashMap<>();

    public PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    private SharedPreferences prefs() {
        Context context = MobSDK.getContext();
        return context == null ? null : context.getSharedPreferences("ShareSDK_" + platformName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        } else {
            memory.put(key, value);
        }
    }

    public String get(String key) {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getString(key, null) : memory.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }

    public String getToken() {
        return get("token");
    }

    public void putToken(String token) {
        put("token", token);
    }

    /** Seconds the token stays valid from now; 0 means it does not expire. */
    public void putExpiresIn(long expiresIn) {
        put("expiresIn", String.valueOf(expiresIn));
        put("expiresTime", String.valueOf(System.currentTimeMillis()));
    }

    /** True when a token is saved and has not expired. */
    public boolean isValid() {
        String token = getToken();
        if (token == null || token.isEmpty()) {
            return false;
        }
        long expiresIn = parse(get("expiresIn"));
        if (expiresIn <= 0) {
            return true;
        }
        return System.currentTimeMillis() < parse(get("expiresTime")) + expiresIn * 1000L;
    }

    public void removeAccount() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        memory.clear();
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
