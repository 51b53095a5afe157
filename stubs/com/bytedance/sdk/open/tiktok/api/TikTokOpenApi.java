// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok, not served here): reads the TikTok app's callback intent.
package com.bytedance.sdk.open.tiktok.api;

import android.content.Intent;

import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;

public interface TikTokOpenApi {
    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
