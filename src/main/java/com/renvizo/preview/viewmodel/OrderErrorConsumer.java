/*
 * Handles an error thrown by the order request by logging it, showing the purchase error toast and
 * setting the pay state to false, the same end as a rejected answer in OrderConsumer.
 */
package com.renvizo.preview.viewmodel;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * Creating the order failed: the failure is shown and the purchase ends.
 */
public final class OrderErrorConsumer implements Consumer<Throwable> {

    private final BuyVipViewModel viewModel;

    public OrderErrorConsumer(BuyVipViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Throwable throwable) {
        AppLogger.error("BuyVipViewModel", "requestOrder error", throwable);
        ToastUtils.show(AppUtils.getApp().getString(R.string.preview_buy_error), 0);
        viewModel.payStateLiveData.setValue(false);
    }
}
