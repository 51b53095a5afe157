/*
 * Payment service contract resolved as a router provider: implementations supply pay, and the
 * defaults route activity-based payment to pay and offer reset and cancellation helpers.
 */
package com.renvizo.base.platform.pay;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import payment.PayCallback;
import payment.PayRequest;

/**
 * 通用服务：支付。
 */
public interface IPayService extends IProvider {
    void pay(PayRequest request, PayCallback callback);

    /**
     * The default ignores the activity and forwards to pay, so an implementation that needs a host
     * activity must override it.
     */
    default void payWithActivity(Activity activity,
                                 PayRequest request,
                                 PayCallback callback) {
        pay(request, callback);
    }

    default void onReset() {
        // default no-op.
    }

    /**
     * Sends PayResult.of(0, null) to the callback, and skips a null callback silently.
     */
    default void reportCancelled(PayCallback callback) {
        if (callback != null) {
            callback.onResult(PayResult.of(0, null));
        }
    }
}
