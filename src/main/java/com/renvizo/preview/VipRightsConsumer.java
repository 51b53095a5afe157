package com.renvizo.preview;

import com.renvizo.common.bean.VipInfoBean;

import io.reactivex.functions.Consumer;

import java.util.List;

/** Shows the VIP benefits pages in the banner of the purchase page. */
public final class VipRightsConsumer implements Consumer<List<VipInfoBean>> {
    private final BuyVipActivity activity;

    public VipRightsConsumer(BuyVipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(List<VipInfoBean> list) {
        activity.vipInfos = list;
        activity.bannerView.create(list);
    }
}
