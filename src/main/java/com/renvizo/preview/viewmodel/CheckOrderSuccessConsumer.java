/*
 * Decides after each poll whether the purchase is done, polled again or abandoned. It uses state
 * held on BuyVipViewModel: lastActionTime, checkCount and mainHandler. A further poll is queued by
 * posting an OrderQueryRunnable to the main handler one second later.
 */
package com.renvizo.preview.viewmodel;

import android.os.SystemClock;

import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.CheckOrderBean;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * The answer of one order poll. A paid order (status SUCCESS) publishes the bought plan; an
 * unpaid one is asked again a second later, up to 10 polls within 30 seconds of the payment
 * result, after which the purchase ends unconfirmed.
 */
public final class CheckOrderSuccessConsumer implements Consumer<HttpResponse<CheckOrderBean>> {

    public static final String PAY_STATUS_SUCCESS = "SUCCESS";

    static final int MAX_QUERIES = 10;

    static final long MAX_QUERY_MILLIS = 30_000L;

    private final BuyVipViewModel viewModel;
    private final String orderGuid;
    private final SubscribeBean subscribeBean;

    public CheckOrderSuccessConsumer(BuyVipViewModel viewModel, String orderGuid, SubscribeBean subscribeBean) {
        this.viewModel = viewModel;
        this.orderGuid = orderGuid;
        this.subscribeBean = subscribeBean;
    }

    @Override
    public void accept(HttpResponse<CheckOrderBean> response) {
        // A null response or null data is treated like an unpaid order and goes on to the retry
        // check.
        CheckOrderBean order = response == null ? null : response.getData();
        if (order != null && PAY_STATUS_SUCCESS.equals(order.orderPayStatus)) {
            // LiveData.setValue must run on the main thread, so this consumer has to be observed
            // there.
            viewModel.payStateLiveData.setValue(false);
            viewModel.subscribeLiveData.setValue(subscribeBean);
            return;
        }
        // elapsedRealtime is monotonic, so changing the wall clock does not stretch the window.
        // For example, with lastActionTime 10,000, a poll at 39,999 is still in time but one at
        // 40,000 is not.
        boolean inTime = SystemClock.elapsedRealtime() - viewModel.lastActionTime < MAX_QUERY_MILLIS;
        // Both limits must hold, so reaching either one stops polling.
        if (viewModel.checkCount < MAX_QUERIES && inTime) {
            viewModel.mainHandler.postDelayed(new OrderQueryRunnable(viewModel, orderGuid), 1000L);
            return;
        }
        AppLogger.warn("BuyVipViewModel", "order not paid: " + orderGuid, null);
        ToastUtils.show(AppUtils.getApp().getString(R.string.preview_buy_error2), 0);
        viewModel.payStateLiveData.setValue(false);
    }
}
