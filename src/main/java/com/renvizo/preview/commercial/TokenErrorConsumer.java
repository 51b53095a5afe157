package com.renvizo.preview.commercial;

import com.renvizo.common.utils.LogUtils;

import io.reactivex.functions.Consumer;

/**
 * The membership banner's user refresh failed: the banner keeps waiting for a refresh (hidden);
 * the failure is logged.
 */
public final class TokenErrorConsumer implements Consumer<Throwable> {
    private final MembershipBannerController controller;
    private final int source;

    public TokenErrorConsumer(MembershipBannerController controller, int source) {
        this.controller = controller;
        this.source = source;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtils.warn("MembershipBanner", "refresh user info failed, placement=" + controller.placement, throwable);
    }
}
