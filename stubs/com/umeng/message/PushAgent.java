// Stand-in for Umeng push (com.umeng.message): one agent per process; without a push server the
// device gets no registration id.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {
    private static PushAgent instance;
    private final TagManager tagManager = new TagManager();
    private int appStarts;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Counts the app starts the push statistics would record. */
    public synchronized void onAppStart() {
        appStarts++;
    }

    public synchronized int getAppStartCount() {
        return appStarts;
    }

    public String getRegistrationId() {
        return "";
    }

    public String getNotificationChannelName() {
        return "push";
    }
}
