package com.renvizo.preview.commercial;

import android.view.View;

/** A tap on the membership banner opens the purchase flow (source 1: the banner view). */
public final class BannerClickListener implements View.OnClickListener {
    private final MembershipBannerController controller;
    private final int source;

    public BannerClickListener(MembershipBannerController controller, int source) {
        this.controller = controller;
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        controller.openPurchase();
    }
}
