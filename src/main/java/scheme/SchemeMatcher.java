package scheme;

import android.net.Uri;
import android.text.TextUtils;

import router.SchemeRouter;

/** Whether SchemeRouter can open a link: a web page, or an app link that names a route path. */
public final class SchemeMatcher {
    private SchemeMatcher() {
    }

    public static boolean canHandle(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return true;
        }
        return "kapiaction".equalsIgnoreCase(scheme) && !TextUtils.isEmpty(uri.getPath())
                && (SchemeRouter.PATH_APPLY_FILTER.equals(uri.getPath()) || uri.getPathSegments().size() >= 2);
    }
}
