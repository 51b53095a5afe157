package com.renvizo.main;

import com.renvizo.network.bean.UserInfoBean;

/**
 * What the settings screen shows of the WeChat auto-renewal cancel: the user's membership, whether
 * a cancel or a read is running, and the notice to show once.
 */
public final class SettingsWxSubscriptionState {
    public enum Notice {
        NONE, CANCEL_SUCCESS, CANCEL_FAILED
    }

    public UserInfoBean userInfo;
    public boolean waitingForSync;
    public boolean loading;
    public boolean cancelling;
    public boolean cancelSucceeded;
    /** Until when (elapsedRealtime) the membership is read again after a cancel. */
    public long syncDeadline;
    public Notice notice = Notice.NONE;
}
