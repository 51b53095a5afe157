package wxpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The result of a WeChat payment, as the WeChat callback screen hands it on.
 */
public final class WxPayResult {
    public final BaseResp resp;

    public WxPayResult(BaseResp resp) {
        this.resp = resp;
    }
}
