package util;

/** Log helper of the app: writes to android.util.Log. */
public final class FileUtils {
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    private FileUtils() {
    }
}
