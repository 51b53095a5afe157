package router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import state.AppState;

/**
 * Opens the screen a deep link names. A web link opens the web page screen; a `kapiaction` link
 * names a route by its path (`kapiaction://<any>/preview/AllFilters?k=v`), its query parameters
 * going along as string extras; `/apply-filter?key=<filter>` opens the camera screen with that
 * filter.
 */
public final class SchemeRouter {
    public static final String PATH_APPLY_FILTER = "/apply-filter";
    public static final String ROUTE_CAMERA = "/preview/Preview";
    public static final String ROUTE_WEB = "/main/webView";

    private SchemeRouter() {
    }

    public static void route(Uri uri, String msgId, Context context, boolean fromPush) {
        String scheme = uri.getScheme();
        Postcard postcard;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            postcard = ARouter.getInstance().build(ROUTE_WEB).withString("web_url", uri.toString());
        } else if (PATH_APPLY_FILTER.equals(uri.getPath())) {
            AppState.filterValue = getQueryParam(uri, "key");
            postcard = ARouter.getInstance().build(ROUTE_CAMERA);
        } else {
            postcard = ARouter.getInstance().build(uri);
            if (uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    postcard.withString(name, uri.getQueryParameter(name));
                }
            }
        }
        if (!TextUtils.isEmpty(msgId)) {
            postcard.withString("msg_id", msgId);
        }
        postcard.withBoolean("from_push", fromPush).navigation(context);
    }

    public static void parseScheme(Context context, String scheme) {
        route(Uri.parse(scheme), null, context, false);
    }

    public static String getQueryParam(Uri uri, String key) {
        return uri.isHierarchical() ? uri.getQueryParameter(key) : null;
    }
}
