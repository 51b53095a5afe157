package support;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens this app's page in the Vivo app store so the user can rate it.
 */
public final class VivoRatingAction implements Runnable {
    private final Activity activity;

    public VivoRatingAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Uri uri = Uri.parse("vivomarket://details?th_name=need_comment&id=" + activity.getPackageName());
        AppStoreUtils.openMarket(activity, uri, "com.bbk.appstore");
    }
}
