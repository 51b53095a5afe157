/*
 * Stand-in for the WeChat app behind the WeChat Open SDK (com.tencent.mm.opensdk, served; the WeChat
 * app itself is not installed here). The real IWXAPI hands a request to the WeChat app and reads the
 * app's signed reply; with no WeChat app nothing would ever answer. This IWXAPI answers a pay
 * request the way WeChat does when the user does not pay: it opens the app's
 * <package>.wxapi.WXPayEntryActivity with a PayResp whose errCode is ERR_USER_CANCEL. Nothing here
 * marks an order paid; only the server's order query decides that.
 */
package com.renvizo.stub.wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.utils.ILog;

import java.util.ArrayList;
import java.util.List;

public final class WeChatStandIn implements IWXAPI {
    /**
     * The errCode the stand-in's pay screen answers with: the user leaves without paying. Tests may
     * set another code (e.g. ERR_OK, which only tells the app to ask the server about the order).
     */
    public static volatile int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    /** Every request handed to the stand-in, oldest first. */
    public static final List<BaseReq> requests = new ArrayList<>();

    private final Context context;

    public WeChatStandIn(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return true;
    }

    @Override
    public void unregisterApp() {
    }

    /** Reads a reply the stand-in sent to the app's entry activity. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null || !extras.containsKey("_wxapi_command_type")) {
            return false;
        }
        if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_PAY_BY_WX) {
            handler.onResp(new PayResp(extras));
            return true;
        }
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return 0;
    }

    @Override
    public boolean openWXApp() {
        return false;
    }

    /**
     * A pay request is answered, a moment later on the main thread, by opening the app's
     * WXPayEntryActivity with the pay result; other requests (sharing, login) are not handled.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (context == null || !(req instanceof PayReq) || !req.checkArgs()) {
            return false;
        }
        synchronized (requests) {
            requests.add(req);
        }
        PayReq payReq = (PayReq) req;
        PayResp resp = new PayResp();
        resp.errCode = payErrCode;
        resp.prepayId = payReq.prepayId;
        resp.extData = payReq.extData;
        resp.transaction = payReq.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req, SendReqCallback callback) {
        return sendReq(req);
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return false;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
