package com.sensetime.oversea.viewmodel;

import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.functions.Function;

/** The server's answer to its plan list; a failed answer is an error. */
public final class SubscribeMapper implements Function<HttpResponse<SubscribeListBean>, SubscribeListBean> {
    @Override
    public SubscribeListBean apply(HttpResponse<SubscribeListBean> response) throws Exception {
        if (!response.isSuccess() || response.getData() == null) {
            throw new IllegalStateException("subscribe list: " + response.getStatusMessage());
        }
        return response.getData();
    }
}
