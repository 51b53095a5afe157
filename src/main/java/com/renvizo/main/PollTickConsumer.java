/*
 * On each poll tick it fetches the user info and folds the answer into the view model's state on
 * the main thread. A successful read stores the membership, ends the wait for sync and reports the
 * cancel as synced. A failed response or an error asks the view model to schedule another try.
 * Each path clears the loading flag and publishes the state.
 */
package com.renvizo.main;

import com.renvizo.network.TokenRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * One read of the membership while waiting for the cancel to show: a read stops the wait, a
 * failed one is tried again.
 */
public final class PollTickConsumer implements Consumer<Long> {
    public final SettingsWxSubscriptionViewModel viewModel;

    public PollTickConsumer(SettingsWxSubscriptionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Long tick) {
        // Captured so that answers from an older attempt are dropped unseen once the view model
        // has moved on.
        final int attempt = viewModel.mAttempt;
        viewModel.mState.loading = true;
        // The subscription is kept in mRefreshDisposable, replacing what it held.
        viewModel.mRefreshDisposable.set(TokenRequest.getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (attempt != viewModel.mAttempt) {
                        return;
                    }
                    viewModel.mState.loading = false;
                    if (response.isSuccess()) {
                        viewModel.mState.userInfo = response.getData();
                        viewModel.mState.waitingForSync = false;
                        viewModel.reportCancel("sync", "success");
                    } else {
                        viewModel.scheduleRetry();
                    }
                    viewModel.publishState();
                }, error -> {
                    if (attempt != viewModel.mAttempt) {
                        return;
                    }
                    viewModel.mState.loading = false;
                    viewModel.scheduleRetry();
                    viewModel.publishState();
                }));
    }
}
