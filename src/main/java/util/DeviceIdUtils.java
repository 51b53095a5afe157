package util;

/** Log helper of the app: writes to android.util.Log. */
public final class DeviceIdUtils {
    public static String getDeviceId() {
        return com.renvizo.common.utils.DeviceIdUtils.getDeviceId();
    }

    private DeviceIdUtils() {
    }
}
