/*
 * Ties notification lookups and builders to the single "push" channel id.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's push notification channel.
 */
public final class NotificationHelper {
    public static final String CHANNEL_ID = "push";

    private NotificationHelper() {
    }

    /**
     * Returns null when no channel with this id has been created on the manager.
     */
    public static NotificationChannel getNotificationChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    /**
     * The Builder constructor that takes a channel id needs API level 26 or later.
     */
    public static Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
