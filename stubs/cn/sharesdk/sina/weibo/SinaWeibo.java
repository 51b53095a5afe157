// Stand-in for ShareSDK's SinaWeibo platform (Sina Weibo; the SDK isn't served here): takes the share, records it
// and reports success (see StandInPlatform).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.StandInPlatform;

public class SinaWeibo extends StandInPlatform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, 1, "com.sina.weibo");
    }
}
