package util;

/** Log helper of the app: writes to android.util.Log. */
public final class ScreenConfig {
    /** The display density of the app's resources. */
    public static float scale = android.content.res.Resources.getSystem().getDisplayMetrics().density;

    private ScreenConfig() {
    }
}
