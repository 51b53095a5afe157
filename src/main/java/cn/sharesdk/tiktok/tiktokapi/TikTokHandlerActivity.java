/*
 * Receives a callback intent from the TikTok open SDK in a translucent activity that finishes in
 * onCreate, handing any response to TikTokHelper and logging errors instead of throwing.
 */
package cn.sharesdk.tiktok.tiktokapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.tiktok.TikTokHelper;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

public class TikTokHandlerActivity extends Activity implements IApiEventHandler {
    private TikTokOpenApi tikTokOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            SSDKLog.getInstance().log("Tiktok callback Start");
            // The theme is set before super.onCreate so the translucent style takes effect and the
            // activity shows nothing while it handles the intent.
            setTheme(android.R.style.Theme_Translucent);
            int version = Build.VERSION.SDK_INT;
            // Lets the window draw the system bar backgrounds itself
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The transparent status bar colour is applied only below VANILLA_ICE_CREAM; on that
            // level and later this call is skipped.
            if (version < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            super.onCreate(savedInstanceState);
            tikTokOpenApi = TikTokOpenApiFactory.create(this);
            // This activity is passed as the handler, so results come back through onResp or
            // onErrorIntent.
            tikTokOpenApi.handleIntent(getIntent(), this);
        } catch(Throwable t) {
            SSDKLog.getInstance().logError(t);
        }
        // Runs even when setup threw, so the activity never stays open.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        SSDKLog.getInstance().log("TikTokHandlerActivity onErrorIntent");
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        try {
            // Errors from the helper are caught so finish below still runs.
            TikTokHelper.getInstance().onResponse(baseResp);
        } catch(Throwable t) {
            SSDKLog.getInstance().logError(t);
        }
        finish();
    }
}
