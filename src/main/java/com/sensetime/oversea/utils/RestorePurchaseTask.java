package com.sensetime.oversea.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** Runs once the store is connected: asks it for the user's purchases and hands the first found to the callback. */
public final class RestorePurchaseTask implements Runnable {
    public final GoogleBillingHelper helper;
    public final GoogleBillingHelper.QueryCallback callback;

    public RestorePurchaseTask(GoogleBillingHelper helper, GoogleBillingHelper.QueryCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void run() {
        helper.queryOwnedPurchases()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, error -> callback.onFailure());
    }
}
