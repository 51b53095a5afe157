/*
 * Handles a failed code request on the login activity: it clears codeRequesting so a new request
 * can start, logs the error, and shows a toast only while the activity is alive.
 */
package com.sensetime.login.oneclicklogin.views;

import com.renvizo.common.utils.ToastUtils;

import io.reactivex.functions.Consumer;
import logging.Logger2;

/**
 * A code request that did not reach the server: the request can be made again.
 */
public final class FeedbackFlatMapper implements Consumer<Throwable> {
    public final LoginByPhoneActivity activity;

    public FeedbackFlatMapper(LoginByPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        activity.codeRequesting = false;
        Logger2.log("LoginByPhoneActivity", "requestCode error: " + throwable, null);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ToastUtils.show(activity.getString(com.renvizo.base.R.string.preview_tips_get_code_failed));
        }
    }
}
