package util;

/** Log helper of the app: writes to android.util.Log. */
public final class AppVersion {
    public static int getVersionCode(android.content.Context context) {
        return com.renvizo.common.utils.AppUtils.getVersionCode(context);
    }

    private AppVersion() {
    }
}
