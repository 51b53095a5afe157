package platform;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/** Where the New Year page is shared: the WeChat chat scene. */
public final class AppState {
    public static int wechatPlatform = SendMessageToWX.Req.WXSceneSession;

    private AppState() {
    }
}
