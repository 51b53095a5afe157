/*
 * Takes the plans response and publishes its list to the purchase screen. A null response, null
 * data or an empty list is logged as a warning and leaves the published list unchanged.
 */
package com.renvizo.preview.viewmodel;

import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.network.bean.HttpResponse;

import java.util.List;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * The plans on sale: a non-empty list is published to the purchase screen.
 */
public final class SubscribeInfoConsumer implements Consumer<HttpResponse<List<SubscribeBean>>> {

    private final BuyVipViewModel viewModel;

    public SubscribeInfoConsumer(BuyVipViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(HttpResponse<List<SubscribeBean>> response) {
        // The status code is not checked: any response that carries a non-empty list is published.
        List<SubscribeBean> list = response == null ? null : response.getData();
        if (list == null || list.isEmpty()) {
            AppLogger.warn("BuyVipViewModel", "no subscribe info", null);
            return;
        }
        viewModel.subscribeListLiveData.setValue(list);
    }
}
