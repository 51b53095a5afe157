package kotlin.io.path;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import notification.NotificationHelper;

/**
 * The app's notification-channel helper (an outlined helper of the app's own, filed under this
 * name by the build that produced the tree).
 */
public final class FeedbackSender {

    private FeedbackSender() {
    }

    public static NotificationChannel createNotificationChannel(String name) {
        return new NotificationChannel(NotificationHelper.CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
