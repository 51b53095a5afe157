/*
 * Receives the results the WeChat SDK sends back to the app. onCreate and onNewIntent hand the
 * delivered intent to an IWXAPI, which calls back onReq or onResp on this activity. A pay response
 * is wrapped in a WxPayResult and posted on the LiveDataBus channel "wx_pay_event" for observers
 * elsewhere. Every callback then finishes the activity, so it never shows a screen of its own.
 */
package com.renvizo.action.wxapi;

import logging.Logger2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvizo.common.utils.LiveDataBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import wxpay.WxPayResult;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, which assumes onCreate has already run.
     */
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        try {
            Intent intent = getIntent();
            // handleIntent dispatches to onReq or onResp below; any exception is logged so that
            // creation still completes.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            Logger2.error("MicroMsg.WXPayEntryActivity", "onCreate handleIntent error", e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            // setIntent comes first so a later getIntent returns this new intent rather than the
            // one that first started the activity.
            setIntent(intent);
            api.handleIntent(intent, this);
        } catch (Exception e) {
            Logger2.error("MicroMsg.WXPayEntryActivity", "onNewIntent handleIntent error", e);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Logger2.info("MicroMsg.WXPayEntryActivity", "onReq getType = " + req.getType());
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String tag = "MicroMsg.WXPayEntryActivity";
        Logger2.info(tag, "resp = " + resp.getType());
        // Only pay-command responses reach the channel; any other response type just closes the
        // activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LiveDataBus.Holder.INSTANCE.getChannel("wx_pay_event").setValue(new WxPayResult(resp));
        }
        finish();
    }
}
