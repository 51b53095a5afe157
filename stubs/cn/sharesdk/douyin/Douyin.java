// Stand-in for ShareSDK's Douyin platform (Douyin; the SDK isn't served here): takes the share, records it
// and reports success (see StandInPlatform).
package cn.sharesdk.douyin;

import cn.sharesdk.framework.StandInPlatform;

public class Douyin extends StandInPlatform {
    public static final String NAME = "Douyin";

    public Douyin() {
        super(NAME, 60, "com.ss.android.ugc.aweme");
    }
}
