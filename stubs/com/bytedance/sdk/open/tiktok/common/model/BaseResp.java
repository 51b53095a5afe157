// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok, not served here): the TikTok app's answer to a
// share; error code 0 is success, -2 a cancel.
package com.bytedance.sdk.open.tiktok.common.model;

import android.os.Bundle;

public class BaseResp {
    public static final int ERROR_CANCEL = -2;

    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
