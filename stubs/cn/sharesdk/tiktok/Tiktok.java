// Stand-in for ShareSDK's Tiktok platform (TikTok; the SDK isn't served here): takes the share, records it
// and reports success (see StandInPlatform).
package cn.sharesdk.tiktok;

import cn.sharesdk.framework.StandInPlatform;

public class Tiktok extends StandInPlatform {
    public static final String NAME = "Tiktok";

    public Tiktok() {
        super(NAME, 70, "com.zhiliaoapp.musically");
    }
}
