package support;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens this app's page in the Huawei app store so the user can rate it.
 */
public final class HuaweiRatingAction implements Runnable {
    private final Activity activity;

    public HuaweiRatingAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Uri uri = Uri.parse("appmarket://details?id=" + activity.getPackageName());
        AppStoreUtils.openMarket(activity, uri, "com.huawei.appmarket");
    }
}
