// Stand-in for the share platforms of ShareSDK that the app shares to (WeChat, Moments, Douyin,
// Weibo, TikTok; the SDK isn't served here). A platform needs no authorization: it takes the share,
// records it and reports success to its listener.
package cn.sharesdk.framework;

import cn.sharesdk.framework.share.content.ShareContentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class StandInPlatform extends Platform {
    /** One share a platform took. */
    public static final class Shared {
        public final String platform;
        public final ShareParams params;

        Shared(String platform, ShareParams params) {
            this.platform = platform;
            this.params = params;
        }
    }

    private static final List<Shared> SHARED = Collections.synchronizedList(new ArrayList<>());

    private final String name;
    private final int platformId;

    protected StandInPlatform(String name, int platformId, String pkgName) {
        this.name = name;
        this.platformId = platformId;
        this.pkgName = pkgName;
    }

    /** The shares taken so far, oldest first. */
    public static List<Shared> getShared() {
        synchronized (SHARED) {
            return new ArrayList<>(SHARED);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int getPlatformId() {
        return platformId;
    }

    @Override
    public boolean checkAuthorize(int action, Object extra) {
        return true;
    }

    @Override
    public void doAuthorize(String[] permissions) {
        afterRegister(ACTION_AUTHORIZING, null);
    }

    @Override
    public void initDevInfo(String platformName) {
    }

    @Override
    public boolean hasShareCallback() {
        return true;
    }

    @Override
    public void doCustomerProtocol(String url, String method, int postType,
                                   HashMap<String, Object> reqParams, HashMap<String, String> heads) {
    }

    @Override
    public HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> reqParams) {
        return null;
    }

    @Override
    public void userInfor(String userId) {
    }

    @Override
    public void follow(String userId) {
    }

    @Override
    public void getFriendList(int cursor, int size, String userId) {
    }

    @Override
    public void timeline(int timeLineType, int cursor, String userId) {
    }

    @Override
    public HashMap<String, Object> getFollowers(int cursor, int size, String userId) {
        return null;
    }

    @Override
    public HashMap<String, Object> getFollowings(int cursor, int size, String userId) {
        return null;
    }

    @Override
    public HashMap<String, Object> getBilaterals(int cursor, int size, String userId) {
        return null;
    }

    @Override
    public void doShare(ShareParams shareParams) {
        SHARED.add(new Shared(name, shareParams));
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        }
    }

    @Override
    public ShareContentInfo.Content filterShareContent(ShareParams params, HashMap<String, Object> extra) {
        return null;
    }

    @Override
    public void setNetworkDevinfo() {
    }
}
