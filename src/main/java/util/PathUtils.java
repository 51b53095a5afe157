package util;

/** Log helper of the app: writes to android.util.Log. */
public final class PathUtils {
    public static boolean isValidFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        java.io.File file = new java.io.File(path);
        return file.isFile() && file.length() > 0;
    }

    private PathUtils() {
    }
}
