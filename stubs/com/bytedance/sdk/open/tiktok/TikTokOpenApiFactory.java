// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok, not served here). The callback intent carries
// "_bytedance_params_error_code" and "_bytedance_params_error_msg"; an intent without them is an
// error intent.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

public final class TikTokOpenApiFactory {
    static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";

    private TikTokOpenApiFactory() {
    }

    public static TikTokOpenApi create(Activity activity) {
        return (intent, handler) -> {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(KEY_ERROR_CODE)) {
                handler.onErrorIntent(intent);
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errorCode = extras.getInt(KEY_ERROR_CODE);
            resp.errorMsg = extras.getString(KEY_ERROR_MSG);
            resp.extras = extras;
            handler.onResp(resp);
            return true;
        };
    }
}
