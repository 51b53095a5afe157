package com.renvizo.main;

import com.renvizo.network.TokenRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * Run by the account-deletion dialog once the server deleted the account: the user is logged out
 * and the settings rows follow.
 */
public final class UnregisterConfirmListener implements Runnable {
    public final SettingActivity activity;

    public UnregisterConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TokenRequest.logout();
        EventBus.getDefault().post("event_action_login_out");
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.updateLoginUI();
        }
    }
}
