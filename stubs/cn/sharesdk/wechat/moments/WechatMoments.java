// Stand-in for ShareSDK's WechatMoments platform (WeChat Moments; the SDK isn't served here): takes the share, records it
// and reports success (see StandInPlatform).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.StandInPlatform;

public class WechatMoments extends StandInPlatform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, 23, "com.tencent.mm");
    }
}
