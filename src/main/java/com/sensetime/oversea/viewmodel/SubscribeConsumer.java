package com.sensetime.oversea.viewmodel;

import com.renvizo.common.bean.SubscribeListBean;

import io.reactivex.functions.Consumer;

/** Puts the plans on the page's model and asks the store for their products. */
public final class SubscribeConsumer implements Consumer<SubscribeListBean> {
    public final GooglePayViewModel model;

    public SubscribeConsumer(GooglePayViewModel model) {
        this.model = model;
    }

    @Override
    public void accept(SubscribeListBean list) {
        model.subscribeListLiveData.setValue(list);
        model.queryProducts(list.getSkus());
    }
}
