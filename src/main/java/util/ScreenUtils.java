package util;

/** Log helper of the app: writes to android.util.Log. */
public final class ScreenUtils {
    public static int getScreenWidth() {
        return com.renvizo.common.utils.AppUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private ScreenUtils() {
    }
}
