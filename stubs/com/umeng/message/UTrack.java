// Stand-in for Umeng push (com.umeng.message): counts shown messages (no statistics server here).
package com.umeng.message;

import android.app.Notification;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack INSTANCE = new UTrack();
    private int shown;

    public static UTrack getInstance() {
        return INSTANCE;
    }

    public synchronized void trackMsgShow(UMessage msg, Notification notification) {
        shown++;
    }

    public synchronized int getShownCount() {
        return shown;
    }
}
