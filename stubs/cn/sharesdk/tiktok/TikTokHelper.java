// Stand-in for the ShareSDK TikTok plugin's helper (cn.sharesdk.tiktok.TikTokHelper, not served
// here): passes the TikTok app's answer, received by TikTokHandlerActivity, to the listener of the
// platform that started the share.
package cn.sharesdk.tiktok;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

import java.util.HashMap;

public final class TikTokHelper {
    private static final TikTokHelper INSTANCE = new TikTokHelper();

    private Platform platform;

    private TikTokHelper() {
    }

    public static TikTokHelper getInstance() {
        return INSTANCE;
    }

    /** The platform whose share waits for the TikTok app's answer. */
    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void onResponse(BaseResp resp) {
        Platform target = platform;
        PlatformActionListener listener = target == null ? null : target.getPlatformActionListener();
        if (listener == null || resp == null) {
            return;
        }
        if (resp.isSuccess()) {
            listener.onComplete(target, Platform.ACTION_SHARE, new HashMap<>());
        } else if (resp.errorCode == BaseResp.ERROR_CANCEL) {
            listener.onCancel(target, Platform.ACTION_SHARE);
        } else {
            listener.onError(target, Platform.ACTION_SHARE, new Throwable(resp.errorCode + ":" + resp.errorMsg));
        }
    }
}
