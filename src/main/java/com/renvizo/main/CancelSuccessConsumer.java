/*
 * Handles the server's reply to an auto-renewal cancel request. It updates the view model's shared
 * SettingsWxSubscriptionState and publishes it once, in either branch.
 */
package com.renvizo.main;

import android.os.SystemClock;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.functions.Consumer;

/**
 * The server's answer to the auto-renewal cancel (ignored when the session or attempt changed):
 * accepted, the membership is read again for up to 10 s until it shows the change.
 */
public final class CancelSuccessConsumer implements Consumer<HttpResponse<Object>> {
    public final SettingsWxSubscriptionViewModel viewModel;
    public final TokenRequest.TokenSession session;
    public final int attempt;

    public CancelSuccessConsumer(SettingsWxSubscriptionViewModel viewModel, TokenRequest.TokenSession session, int attempt) {
        this.viewModel = viewModel;
        this.session = session;
        this.attempt = attempt;
    }

    @Override
    public void accept(HttpResponse<Object> response) {
        // Replies for an older attempt, or from a login session that has ended, are dropped and
        // leave the state untouched.
        if (attempt != viewModel.mAttempt || !TokenRequest.isCurrent(session)) {
            return;
        }
        SettingsWxSubscriptionState state = viewModel.mState;
        // Cleared before the branch, so the cancelling state ends whether the server agreed or
        // not.
        state.cancelling = false;
        if (response.isSuccess()) {
            state.cancelSucceeded = true;
            state.waitingForSync = true;
            // The sync window is measured on elapsedRealtime: a reply at 50,000 ms gives a
            // deadline of 60,000 ms.
            state.syncDeadline = SystemClock.elapsedRealtime() + 10_000L;
            state.notice = SettingsWxSubscriptionState.Notice.CANCEL_SUCCESS;
            viewModel.mRetriesLeft = 3;
            viewModel.reportCancel("request", "success");
            viewModel.scheduleRetry();
        } else {
            state.notice = SettingsWxSubscriptionState.Notice.CANCEL_FAILED;
            // The failure is reported with the status code, for example "code_500".
            viewModel.reportCancel("request", "code_" + response.getStatusCode());
        }
        viewModel.publishState();
    }
}
