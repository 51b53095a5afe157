// Stand-in for ShareSDK (cn.sharesdk.framework, not served here): the listener a platform reports
// an action's result to. Actions: 1 authorize, 8 user info, 9 share.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
