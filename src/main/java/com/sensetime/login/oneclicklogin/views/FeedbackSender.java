/*
 * Handles the server's answer to a code request on the login activity: codeRequesting is cleared
 * first, even for a closing activity, and a success starts the resend countdown.
 */
package com.sensetime.login.oneclicklogin.views;

import android.text.TextUtils;

import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.functions.Consumer;

/**
 * The answer to a code request: once sent, the 60-second resend countdown starts and the code
 * boxes show; a refusal is shown as a toast.
 */
public final class FeedbackSender implements Consumer<HttpResponse<Object>> {
    public final LoginByPhoneActivity activity;

    public FeedbackSender(LoginByPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(HttpResponse<Object> response) {
        activity.codeRequesting = false;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (response == null || !response.isSuccess()) {
            String message = response == null ? null : response.getStatusMessage();
            ToastUtils.show(TextUtils.isEmpty(message)
                    ? activity.getString(com.renvizo.base.R.string.preview_tips_get_code_failed) : message);
            return;
        }
        // A pending message 17 is removed before the restart, so a second success does not run two
        // countdowns; the handler gets message 17 one second after the count is set to 60.
        activity.countdownHandler.removeMessages(17);
        activity.inCounting = true;
        activity.countdownSeconds = 60;
        activity.updateRemainUIStatus();
        activity.updateResendText();
        activity.countdownHandler.sendEmptyMessageDelayed(17, 1000);
    }
}
