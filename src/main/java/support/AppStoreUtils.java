package support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Vendor app-store helpers for the rating flow.
 */
public final class AppStoreUtils {

    private AppStoreUtils() {
    }

    /** The installed version code of a store app, or -1 when it is not installed. */
    public static long getAppVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Opens the uri in the given store app; false when it can't be opened. */
    public static boolean openMarket(Activity activity, Uri uri, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
