/*
 * Handles taps on push notifications delivered through the Umeng vendor channel. onCreate and
 * onNewIntent pass the launching intent to notifyClick, whose onMessage gets the raw message and
 * hands its JSON text to handleMsg on the UI thread. handleMsg takes the payload from
 * extra.customInfo, or uses the whole message if that is missing. A type-5 payload whose scheme
 * path is "/apply-filter" stores the filter key in AppState and finishes. Any other message is
 * saved to the "push_msg_sp" preferences with a timestamp and posted as a PushMsgBodyEvent.
 * onCreate also starts SplashActivity with ads disabled.
 */
package com.renvizo.action;

import AppLogger.Logger2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.paging.AppHelpers;


import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.StatusBarUtils;
import com.renvizo.push.bean.PushBean;
import com.renvizo.push.bean.PushMsgBodyEvent;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import router.SchemeRouter;

import state.AppState;

public class MfrMessageActivity extends UmengNotifyClickActivity {

    public static final int DEFAULT_CODE = 0;

    private static final String TAG = "MfrMessageActivity";

    /**
     * Callback fed by onCreate and onNewIntent; an empty body is dropped, and a non-empty one goes
     * through runOnUiThread so handleMsg, the event post and finish run on the main thread.
     */
    public final UmengNotifyClick notifyClick = new UmengNotifyClick() {

        @Override
        public void onMessage(UMessage msg) {
            String body = msg.getRaw().toString();
            Logger2.info(TAG, "mNotificationClick body: " + body);
            if (!TextUtils.isEmpty(body)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        handleMsg(body);
                    }
                });
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets the same restartState value that SplashActivity and TransparentActivity set before
        // super.onCreate.
        AppState.getInstance().restartState = 2;
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        Logger2.info(TAG, "onCreate");
        notifyClick.onCreate(this, getIntent());

        try {
            // SplashActivity is looked up by name; if the class is missing, the error is only
            // logged and this activity stays open.
            Class<?> activity = Class.forName("com.renvizo.action.SplashActivity");
            Intent intent = new Intent(this, activity);
            intent.putExtra("key_disable_ads", true);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "ClassNotFoundException", null);
        }
    }

    @Override
    public final void onMessage(UMessage uMessage) {
        super.onMessage(uMessage);
        Logger2.info(TAG, "onMessage UMessage = " + uMessage);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later notification tap delivered to this same instance goes through notifyClick as
        // well.
        notifyClick.onNewIntent(intent);
    }

    @Override
    public final void onMessage(Intent intent) {
        super.onMessage(intent);
        // The body extra from the Intent overload is only logged; parsing happens only in
        // handleMsg.
        String body = intent.getStringExtra("body");
        AppHelpers.logDebug("onMessage: ", body, TAG);
    }

    private void handleMsg(String message) {
        Logger2.info(TAG, "handleMsg body = " + message);
        PushBean pushBean = null;

        if (!TextUtils.isEmpty(message)) {
            String id = null;
            //解析友盟推送，区分默认类型与自定义类型
            String exceptionData = null;
            // A malformed outer message is ignored here, leaving id null and exceptionData null,
            // so the whole message is tried again as the custom payload below.
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject extra = jsonObject.optJSONObject("extra");
                if (extra != null) {
                    exceptionData = extra.optString("customInfo");
                }
                id = jsonObject.optString("msg_id");
                Logger2.debug(TAG, "push id is: " + id, null);
            } catch (JSONException ignored) {
            }

            // Example: a message with no "extra" object, or an empty customInfo, is parsed as a
            // whole for "type" and "scheme".
            if (TextUtils.isEmpty(exceptionData)) {
                exceptionData = message;
            }

            //解析deeplink数据
            try {
                // Only a payload with type 5 builds a PushBean; any other type, or a parse
                // failure, leaves pushBean null, and the message falls through to being saved.
                JSONObject data = new JSONObject(exceptionData);
                // 类型 5 为 deeplink 消息
                if (data.optInt("type", 0) == 5) {
                    String deepLink = data.optString("scheme", "");
                    pushBean = new PushBean();
                    pushBean.setMsgId(id);
                    pushBean.setScheme(deepLink);
                }
            } catch (JSONException e) {
                Logger2.error(TAG, "parseDeepLinkScheme error: " + e.getMessage(), null);
            }
        }

        if (pushBean != null) {
            String schemeUriString = pushBean.getScheme();
            if (!TextUtils.isEmpty(schemeUriString)) {
                Uri uri = Uri.parse(schemeUriString);
                String path = uri.getPath();
                // The message id is recorded for any non-empty scheme, even when the path is not
                // "/apply-filter".
                AppState.pushMsgId = pushBean.getMsgId();
                if ("/apply-filter".equals(path)) {
                    String filterValue = SchemeRouter.getQueryParam(uri, "key");
                    AppState.filterValue = filterValue;
                    finish();
                    return;
                }
            }
        }

        //保存消息体
        SpUtils pushSp = SpUtils.getInstance("push_msg_sp");
        // The raw message text is stored, not the parsed payload, along with the time of the tap;
        // listeners get the same text through PushMsgBodyEvent.
        pushSp.putString("key_push_msg", message);
        pushSp.putLong("key_push_msg_time", System.currentTimeMillis());
        EventBus.getDefault().post(new PushMsgBodyEvent(message));
        finish();
    }
}
