package config;

import android.app.ActivityManager;
import android.content.Context;

import com.renvizo.common.utils.AppUtils;

/** What the device can do for the camera screen: the small window needs a second preview render. */
public final class DeviceConfig {
    public static boolean smallWindowSupported = !isLowRam();

    private DeviceConfig() {
    }

    private static boolean isLowRam() {
        try {
            ActivityManager am = (ActivityManager) AppUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isLowRamDevice();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
