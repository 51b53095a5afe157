/*
 * Robolectric shadow standing in for the WeChat SDK's WXAPIFactory (served) so that the app's IWXAPI
 * talks to WeChatStandIn, the stand-in for the WeChat app that is not installed here.
 */
package com.renvizo.stub.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
public class ShadowWXAPIFactory {
    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId) {
        return new WeChatStandIn(context);
    }

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatStandIn(context);
    }

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature, int flags) {
        return new WeChatStandIn(context);
    }
}
