/*
 * Umeng message service that receives a push as a JSON string in the body intent extra, parses it
 * into a UMessage and routes it by display_type. Notification messages are posted as system
 * notifications: a tap opens MfrMessageActivity with the raw JSON, and dismissal goes through
 * Umeng's dismiss intent. Custom messages are only logged. Any parse or display failure is caught
 * and its stack trace printed, so a bad payload drops that message without ending the callback
 * with an exception.
 */
package com.renvizo.push.custom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.renvizo.action.MfrMessageActivity;
import com.renvizo.push.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import kotlin.io.path.FeedbackSender;

import logging.Logger2;

import notification.NotificationHelper;

import org.json.JSONObject;

/**
 * 友盟推送自定义处理
 */
public class UMengCustomMessageService extends UmengMessageService {

    private static final String TAG = "UMengMessageService";

    @Override
    public final void onMessage(final Context context, Intent intent) {
        try {
            final String body = intent.getStringExtra("body");
            // A malformed body makes the JSONObject constructor throw, which is handled by the
            // catch below.
            UMessage msg = new UMessage(new JSONObject(body));
            Logger2.info(TAG, "onMessage: " + msg.getRaw().toString(), null);
            // Any other display_type, including null, is silently ignored.
            if ("notification".equals(msg.display_type)) {
                showNotification(msg);
            } else if ("custom".equals(msg.display_type)) {
                handleCustomMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCustomMessage(UMessage msg) {
        Logger2.debug(TAG, "handleCustomMessage: ");
    }

    /**
     * 根据消息解析生成一条通知
     */
    public final void showNotification(UMessage msg) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = null;
        Notification myNotify = null;
        // From Android O onward a notification must go to an existing channel, so one is created
        // from Umeng's configured channel name when the helper lookup returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = PushAgent.getInstance(this).getNotificationChannelName();
            if (NotificationHelper.getNotificationChannel(mNotificationManager) == null) {
                mNotificationManager.createNotificationChannel(FeedbackSender.createNotificationChannel(name));
            }
            builder = NotificationHelper.createBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.common_ic_logo)
                .setAutoCancel(true);
        // Produces the Notification object now; its delete and content intents are assigned
        // directly on it afterwards.
        myNotify = builder.getNotification();

        Intent intent = new Intent(this, MfrMessageActivity.class);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("body", msg.getRaw().toString());
        // The request code is the current time cast to int, so pushes posted at different moments
        // get separate PendingIntents. FLAG_CANCEL_CURRENT replaces any matching earlier intent
        // together with its body extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        UmengMessageHandler handler = new UmengMessageHandler();
        // Umeng's dismiss intent fires when the user clears the notification, letting the SDK
        // handle that event.
        myNotify.deleteIntent = handler.getDismissPendingIntent(this, msg);
        myNotify.contentIntent = pendingIntent;

        // The notification id is the uptime in milliseconds cast to int, so successive pushes
        // appear as separate notifications instead of replacing one another.
        mNotificationManager.notify((int) SystemClock.elapsedRealtime(), myNotify);
        UTrack.getInstance().trackMsgShow(msg, myNotify);//统计
    }
}
