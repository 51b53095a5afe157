/*
 * Checks whether a context holds every requested runtime permission.
 */
package utils;

/** Log helper of the app: writes to android.util.Log. */
public final class PermissionUtils {
    public static boolean hasPermissions(android.content.Context context, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first permission that is not granted; when no permissions are passed,
            // the loop never runs and the result is true.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private PermissionUtils() {
    }
}
