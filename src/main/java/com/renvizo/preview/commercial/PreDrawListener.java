package com.renvizo.preview.commercial;

import android.view.ViewTreeObserver;

/**
 * Before each draw of the banner's tree, a shown banner is checked for exposure (it may have come
 * into view by scrolling or layout); the draw always goes on.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final MembershipBannerController controller;
    private final int source;

    public PreDrawListener(MembershipBannerController controller, int source) {
        this.controller = controller;
        this.source = source;
    }

    @Override
    public boolean onPreDraw() {
        if (controller.bannerShown) {
            controller.scheduleShowExposure();
        }
        return true;
    }
}
