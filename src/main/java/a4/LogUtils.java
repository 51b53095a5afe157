/*
 * Static helpers: one concatenates any number of values into one string, the other reports whether
 * a path names an existing file.
 */
package a4;

/** Log helper of the app: writes to android.util.Log. */
public final class LogUtils {
    public static String append(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append(Object) writes "null" for a null part, so append("a", null)
            // gives "anull".
            sb.append(part);
        }
        return sb.toString();
    }

    public static boolean exists(String path) {
        // A null or empty path returns false before any File is built.
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    private LogUtils() {
    }
}
