// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok, not served here): a request sent by the TikTok app.
package com.bytedance.sdk.open.tiktok.common.model;

import android.os.Bundle;

public class BaseReq {
    public Bundle extras;
}
