package com.renvizo.common.utils;

import android.text.TextUtils;

import com.renvizo.common.global.SPGlobal;

import java.util.UUID;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;

/**
 * The device id (from the flavour module: analytics id or ANDROID_ID) and the push device token,
 * and whether the signed-in session is still valid.
 */
public final class DeviceIdUtils {
    /** The analytics UMID, once read. */
    public static String umidString;

    private static volatile String deviceId;

    private DeviceIdUtils() {
    }

    public static String getDeviceId() {
        String id = deviceId;
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        for (ApplicationCallbacks callbacks : AppRegistry.Holder.INSTANCE.items) {
            id = callbacks.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                break;
            }
        }
        SpUtils sp = SPGlobal.getNameSPUtils();
        if (TextUtils.isEmpty(id)) {
            id = sp.getString("key_device_id", "");
        }
        if (TextUtils.isEmpty(id)) {
            id = "android_uuid_" + UUID.randomUUID();
            sp.putString("key_device_id", id);
        }
        deviceId = id;
        return id;
    }

    public static String deviceId() {
        return getDeviceId();
    }

    /** The push registration id from the flavour module, or "" when there is none yet. */
    public static String getDeviceToken() {
        for (ApplicationCallbacks callbacks : AppRegistry.Holder.INSTANCE.items) {
            String token = callbacks.getDeviceToken();
            if (!TextUtils.isEmpty(token)) {
                return token;
            }
        }
        return "";
    }

    public static String deviceToken() {
        return getDeviceToken();
    }

    /** Whether the device has a push registration. */
    public static boolean isRegistered() {
        return !TextUtils.isEmpty(getDeviceToken());
    }

    /**
     * False once after the session was ended because its token could not be refreshed (see
     * TokenRequest.onSessionExpired); true otherwise.
     */
    public static boolean isIdValid() {
        SpUtils sp = SPGlobal.getNameSPUtils();
        if (sp.getBoolean("key_session_expired", false)) {
            sp.putBoolean("key_session_expired", false);
            return false;
        }
        return true;
    }
}
