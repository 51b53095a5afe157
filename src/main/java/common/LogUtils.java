package common;

/** Log helper of the app: writes to android.util.Log. */
public final class LogUtils {
    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    private LogUtils() {
    }
}
