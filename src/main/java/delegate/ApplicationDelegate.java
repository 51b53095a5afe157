package delegate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.renvizo.network.bean.UserInfoBean;

import java.util.Map;

/**
 * What the oversea flavour module (library_oversea_common's OverseaApplication) does for the app
 * shell: SDK start-up, analytics, profile and push hooks.
 */
public interface ApplicationDelegate {
    void init(Application app, boolean isMainProcess);

    void initSDKInSubThread();

    /** Starts the SDKs that may run only after the user agreed to the policy. */
    void safelyInitSDK();

    void initSDKInMainThreadWhenNeed(boolean needToInit);

    void initSDKInMainThread();

    void onPageStart(String page);

    void onPageEnd(String page);

    void reportEvent(String eventKey, Map<String, Object> map);

    void userProfile(String key, Object data);

    String getDeviceId();

    void userProfileMobile(String phone);

    void tagVip(UserInfoBean vip);

    void deleteTags(String... tags);

    void oppoTryRequestNotificationPermission(Context act);

    void checkPushMsg(String data);

    Intent buildAIIntent(Activity act);

    void onProfileSignIn(String account, String token);

    void onProfileSignOff();
}
