package utils;

/** Log helper of the app: writes to android.util.Log. */
public final class NetworkUtils {
    public static boolean isConnected() {
        return com.renvizo.common.utils.NetworkUtils.isConnected();
    }

    private NetworkUtils() {
    }
}
