package support;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens this app's page in the Xiaomi app store so the user can rate it.
 */
public final class XiaomiRatingAction implements Runnable {
    private final Activity activity;

    public XiaomiRatingAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Uri uri = Uri.parse("mimarket://details?back=true&id=" + activity.getPackageName());
        AppStoreUtils.openMarket(activity, uri, "com.xiaomi.market");
    }
}
