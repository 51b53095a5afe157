package com.renvizo.preview.collage;

import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.commercial.MembershipBannerController;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The plans on sale, loaded for the membership banner: a result of the banner's latest load, for a
 * user who still matches, gives the banner its title (the first plan's name) and icon (its tag
 * image); an empty list leaves the banner without data.
 */
public final class SubscribeInfoConsumer implements Consumer<HttpResponse<List<SubscribeBean>>> {
    private final MembershipBannerController controller;
    private final long generation;
    private final TokenRequest.TokenBundle userInfo;

    public SubscribeInfoConsumer(MembershipBannerController controller, long generation,
            TokenRequest.TokenBundle userInfo) {
        this.controller = controller;
        this.generation = generation;
        this.userInfo = userInfo;
    }

    @Override
    public void accept(HttpResponse<List<SubscribeBean>> response) {
        if (controller.destroyed || controller.generation != generation
                || !MembershipBannerController.isVipOrEmpty(userInfo)) {
            return;
        }
        List<SubscribeBean> plans = response == null ? null : response.getData();
        SubscribeBean first = plans == null || plans.isEmpty() ? null : plans.get(0);
        controller.infoUserInfo = userInfo;
        controller.hasData = first != null;
        controller.title = first == null ? null : first.mName;
        controller.iconUrl = first == null ? null : first.mTagUrl;
        controller.updateText();
        controller.updateVisibility();
    }
}
