package util;

/** Log helper of the app: writes to android.util.Log. */
public final class LogUtils {
    /** (max - min) * fraction + offset. */
    public static float interpolate(float max, float min, float fraction, float offset) {
        return (max - min) * fraction + offset;
    }

    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    private LogUtils() {
    }
}
