package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * What the oversea flavour module (com.sensetime.oversea.OverseaApplication) does for the app shell:
 * SDK start-up, analytics, profile and push hooks, and the Play in-app review.
 */
public interface ThirdPartySdk {
    void init(Application application, boolean mainProcess);

    /** Starts the SDKs that may run only after the user agreed to the policy. */
    void safelyInitSDK();

    void initSDKInMainThreadWhenNeed(boolean logon);

    void initSDKInSubThread();

    void initSDKInMainThread();

    void userProfile(String userId, Object token);

    void userProfileMobile(String mobile);

    void reportEvent(String event, Map<String, Object> value);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void checkPushMsg(String msg);

    String getDeviceId();

    void onProfileSignIn(String id, String token);

    void onProfileSignOff();

    void oppoTryRequestNotificationPermission(Context context);

    void deleteTags(String... tags);

    void fireGoogleGoodRate(Activity activity);
}
