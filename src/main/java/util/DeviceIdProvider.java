package util;

/** Log helper of the app: writes to android.util.Log. */
public final class DeviceIdProvider {
    public static String getDeviceId() {
        return com.renvizo.common.utils.DeviceIdUtils.getDeviceId();
    }

    private DeviceIdProvider() {
    }
}
