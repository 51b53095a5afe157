package com.renvizo.preview.dialog;

import com.renvizo.network.bean.VipFilterBean;

import java.util.List;

import io.reactivex.functions.Consumer;

/** Puts the VIP filters into the subscribe dialog's banner, which then starts its loop. */
public final class VipFilterSuccessConsumer implements Consumer<List<VipFilterBean>> {
    public final SubscribeDialog dialog;

    public VipFilterSuccessConsumer(SubscribeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void accept(List<VipFilterBean> filters) {
        if (dialog.bannerViewPager != null && dialog.isAdded()) {
            dialog.bannerViewPager.create(filters);
        }
    }
}
