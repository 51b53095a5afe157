package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import router.SchemeRouter;

/**
 * Handles a push notification that opened PushActivity: the link it carries (the intent's data or
 * its "scheme" extra) is routed as a push deep link; without one the camera screen opens. The
 * trampoline activity then finishes.
 */
public final class PushActivityHelper {
    private PushActivityHelper() {
    }

    public static void onCreate(Activity activity) {
        Intent intent = activity.getIntent();
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null && intent != null && !TextUtils.isEmpty(intent.getStringExtra("scheme"))) {
            uri = Uri.parse(intent.getStringExtra("scheme"));
        }
        if (uri != null) {
            SchemeRouter.route(uri, intent.getStringExtra("msg_id"), activity, true);
        } else {
            ARouter.getInstance().build(SchemeRouter.ROUTE_CAMERA).navigation(activity);
        }
        activity.finish();
    }
}
