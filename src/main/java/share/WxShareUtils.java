/*
 * Builds a WeChat web-page share request and hands it to the WeChat app through the Open SDK. The
 * four-argument overload fixes the scene to a chat and delegates to the five-argument one. That
 * one creates an API client on the app context, returns -1 before building anything when WeChat is
 * missing, wraps the URL in a page object inside a media message, attaches a thumbnail from
 * thumbBytes and sends the request.
 */
package share;

import android.graphics.Bitmap;

import com.renvizo.common.utils.AppUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat through the WeChat Open SDK.
 */
public final class WxShareUtils {
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    private WxShareUtils() {
    }

    /** Shares URL to a WeChat chat; -1 when WeChat is not installed, else 0 (1 when refused). */
    public static int shareWebPage(String url, String title, String description, Bitmap thumb) {
        return shareWebPage(SendMessageToWX.Req.WXSceneSession, url, title, description, thumb);
    }

    public static int shareWebPage(int scene, String url, String title, String description, Bitmap thumb) {
        IWXAPI api = WXAPIFactory.createWXAPI(AppUtils.getContext(), WECHAT_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            return -1;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        // A null thumb leaves thumbData unset, so the message goes out without an icon.
        if (thumb != null) {
            message.thumbData = thumbBytes(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "webpage" plus the current millisecond, so shares made in different
        // milliseconds get distinct tags.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req) ? 0 : 1;
    }

    private static byte[] thumbBytes(Bitmap bitmap) {
        // The size is fixed at 120x120 whatever the source's shape, so a 240x120 bitmap is
        // squeezed to half its width.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
