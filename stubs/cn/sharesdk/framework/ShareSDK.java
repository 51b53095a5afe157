// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK, not served here). Platforms
// are loaded by name, as the real SDK loads its plugins from configuration; each gets the developer
// info registered for it with setPlatformDevInfo.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, String> PLATFORM_CLASSES = new HashMap<>();
    private static final Map<String, HashMap<String, Object>> DEV_INFO = new HashMap<>();
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    static {
        PLATFORM_CLASSES.put("Littleredbook", "cn.sharesdk.littleredbook.Littleredbook");
        PLATFORM_CLASSES.put("Threads", "cn.sharesdk.threads.Threads");
        PLATFORM_CLASSES.put("Tiktok", "cn.sharesdk.tiktok.Tiktok");
        PLATFORM_CLASSES.put("Douyin", "cn.sharesdk.douyin.Douyin");
        PLATFORM_CLASSES.put("SinaWeibo", "cn.sharesdk.sina.weibo.SinaWeibo");
        PLATFORM_CLASSES.put("Wechat", "cn.sharesdk.wechat.friends.Wechat");
        PLATFORM_CLASSES.put("WechatMoments", "cn.sharesdk.wechat.moments.WechatMoments");
    }

    private ShareSDK() {
    }

    /** The one instance of a platform, or null when no such platform is bundled. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform != null) {
            return platform;
        }
        String className = PLATFORM_CLASSES.get(name);
        if (className == null) {
            return null;
        }
        try {
            platform = (Platform) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
        platform.initDevInfo(name);
        PLATFORMS.put(name, platform);
        return platform;
    }

    /** Registers a platform's developer info (AppKey, ClientId …); read back by getDevinfo. */
    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> info) {
        DEV_INFO.put(name, new HashMap<>(info));
        Platform platform = PLATFORMS.get(name);
        if (platform != null) {
            platform.initDevInfo(name);
        }
    }

    static synchronized Object getDevInfo(String name, String key) {
        HashMap<String, Object> info = DEV_INFO.get(name);
        return info == null ? null : info.get(key);
    }
}
