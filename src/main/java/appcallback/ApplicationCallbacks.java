package appcallback;

import android.app.Activity;
import android.content.Context;

import com.renvizo.network.bean.UserInfoBean;

import java.util.Map;

/**
 * What a flavour module (the domestic one: DomeApplication) does for the app shell: SDK start-up,
 * analytics, push tags and messages, device ids, store rating and log upload.
 */
public interface ApplicationCallbacks {

    void initSDKInMainProcessWhenNeed(boolean hasAgreed);

    void initSDKInMainProcess();

    void initSDKInSubProcess();

    /** Starts the SDKs that may run only after the user agreed to the policy. */
    void safelyInitSDK();

    void appBackgroundChanged(boolean background);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void reportEvent(String eventId, Map<String, Object> map);

    void onProfileSignIn(String platform, String userId);

    void onProfileSignOff();

    void userProfile(String name, Object value);

    void userProfileMobile(String phoneNum);

    void addTags(String... tags);

    void deleteTags(String... tags);

    void tagVip(UserInfoBean user);

    void checkPushMsg(String msg, boolean isNot);

    void onNotify(boolean flag);

    void oppoTryRequestNotificationPermission(Context context);

    boolean fireGoogleGoodRate(Activity activity);

    String getDeviceId();

    String getDeviceToken();

    void updateLog(int fileType);

    /** Answer of a Play-store availability check. */
    interface PlayStoreCallback {
        void onResult();
    }
}
