package share;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

import config.WebUrls;

/**
 * Shares the New Year page to WeChat (SCENE: chat or moments) with its title, text and icon.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void share(int scene, String title, String description, Bitmap thumb) {
        if (WxShareUtils.shareWebPage(scene, WebUrls.newYearUrl, title, description, thumb) == -1) {
            ToastUtils.show("请先安装微信", Toast.LENGTH_SHORT);
        }
    }
}
