/*
 * Handles the server's answer to an order request. A missing, non-200 or empty answer shows the
 * purchase error and sets the pay state to false. A good answer writes the order as UTF-8 JSON to
 * the plan's config file, stores the signing time under a key built from business id and price,
 * and then starts payment.
 */
package com.renvizo.preview.viewmodel;

import android.os.SystemClock;

import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.OrderBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * The server created an order for the chosen plan: the order is kept (file and signing time) so
 * a repeated tap within 30 seconds reuses it, and the WeChat payment is started.
 */
public final class OrderConsumer implements Consumer<HttpResponse<OrderBean>> {

    private final BuyVipViewModel viewModel;
    private final SubscribeBean subscribeBean;
    private final long businessId;

    public OrderConsumer(BuyVipViewModel viewModel, SubscribeBean subscribeBean, long businessId) {
        this.viewModel = viewModel;
        this.subscribeBean = subscribeBean;
        this.businessId = businessId;
    }

    @Override
    public void accept(HttpResponse<OrderBean> response) {
        // Data is read only when the response exists, so the single check below covers a null
        // response and null data without a NullPointerException.
        OrderBean order = response == null ? null : response.getData();
        if (response == null || response.getStatusCode() != 200 || order == null) {
            AppLogger.error("BuyVipViewModel", "requestOrder failed bussId = " + businessId, null);
            // Duration 0 is Toast.LENGTH_SHORT.
            ToastUtils.show(AppUtils.getApp().getString(R.string.preview_buy_error), 0);
            viewModel.payStateLiveData.setValue(false);
            return;
        }
        File file = BuyVipViewModel.getConfigFile(subscribeBean);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(viewModel.gson.toJson(order).getBytes(StandardCharsets.UTF_8));
            // The time is stored only after the write succeeds, because an IOException jumps past
            // it; elapsedRealtime counts from boot and is unaffected by wall-clock changes.
            viewModel.spUtils.putLong("sign_update_time_" + subscribeBean.mBusinessId + "_" + subscribeBean.mCurrentPrice,
                    SystemClock.elapsedRealtime());
        } catch (IOException e) {
            AppLogger.error("BuyVipViewModel", "cache order failed", e);
        }
        // Payment starts whether or not caching the order worked.
        viewModel.pay(order);
    }
}
