// Stand-in for ShareSDK's Wechat platform (WeChat friends; the SDK isn't served here): takes the share, records it
// and reports success (see StandInPlatform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.StandInPlatform;

public class Wechat extends StandInPlatform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, 22, "com.tencent.mm");
    }
}
