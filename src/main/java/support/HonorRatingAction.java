package support;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens this app's page in the Honor app store so the user can rate it.
 */
public final class HonorRatingAction implements Runnable {
    private final Activity activity;

    public HonorRatingAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Uri uri = Uri.parse("honormarket://details?id=" + activity.getPackageName());
        AppStoreUtils.openMarket(activity, uri, "com.hihonor.appmarket");
    }
}
