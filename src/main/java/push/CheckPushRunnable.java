/*
 * Turns the push message stored in shared preferences into a PushEvent on the default EventBus.
 * Gson reads the customInfo string twice: first as CustomInfo to learn the type, then as the
 * PushBean subclass that beanClass picks for that type. The bean gets the message id and whether
 * the run came from a notification tap before the event is posted.
 */
package push;

import android.text.TextUtils;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.push.bean.CustomInfo;
import com.renvizo.push.bean.PushBean;
import com.renvizo.push.bean.PushEvent;
import com.renvizo.push.bean.PushNewsBean;
import com.renvizo.push.bean.PushUpdateBean;
import com.renvizo.push.bean.RecommendBean;
import com.renvizo.push.bean.WebBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * Reads the stored push message (SP "push_msg_sp", key "key_push_msg") and posts it as a
 * PushEvent, whose type picks the dialog the open screen shows: 1 update, 2 news, 3 recommend,
 * 4 web page, 5 deep link.
 */
public final class CheckPushRunnable implements Runnable {
    private static final String TAG = "PushHelper";
    private final boolean fromPushClick;

    public CheckPushRunnable(boolean fromPushClick) {
        this.fromPushClick = fromPushClick;
    }

    @Override
    public void run() {
        String message = SpUtils.getInstance("push_msg_sp").getString("key_push_msg");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            String msgId = json.optString("msg_id");
            JSONObject extra = json.optJSONObject("extra");
            // optString gives an empty string when customInfo is absent, so a missing extra object
            // or a missing key both fall back to parsing the whole message.
            String custom = extra == null ? null : extra.optString("customInfo");
            if (TextUtils.isEmpty(custom)) {
                custom = message;
            }
            CustomInfo customInfo = JsonUtils.GSON.fromJson(custom, CustomInfo.class);
            PushBean pushBean = JsonUtils.GSON.fromJson(custom, beanClass(customInfo.getType()));
            pushBean.setMsgId(msgId);
            pushBean.setFromPushClick(fromPushClick);
            // beanClass has no subclass for type 5, so its scheme is read from the raw JSON
            // instead, or set to an empty string when absent.
            if (customInfo.getType() == 5) {
                pushBean.setScheme(new JSONObject(custom).optString("scheme", ""));
            }
            PushEvent event = new PushEvent();
            event.mCustomInfo = customInfo;
            event.mPushBean = pushBean;
            EventBus.getDefault().post(event);
        } catch (JSONException | RuntimeException e) {
            Logger.error(TAG, "parse push message failed", e);
        }
    }

    private static Class<? extends PushBean> beanClass(int type) {
        switch (type) {
            case 1:
                return PushUpdateBean.class;
            case 2:
                return PushNewsBean.class;
            case 3:
                return RecommendBean.class;
            case 4:
                return WebBean.class;
            default:
                return PushBean.class;
        }
    }
}
