package com.renvizo.main;

import com.renvizo.network.bean.HttpResponse;

import io.reactivex.functions.Consumer;

/**
 * The user info read when the settings screen opens (TokenRequest stores it): the login and VIP
 * rows follow it.
 */
public final class UserInfoConsumer implements Consumer<HttpResponse> {
    public final SettingActivity activity;

    public UserInfoConsumer(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(HttpResponse response) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.updateLoginUI();
        }
    }
}
