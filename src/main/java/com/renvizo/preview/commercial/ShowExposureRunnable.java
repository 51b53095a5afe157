package com.renvizo.preview.commercial;

import android.os.SystemClock;

import analytics.Analytics;

/**
 * Exposure of the membership banner. Kind 1 runs once the banner has just been shown and asks for
 * an exposure check; kind 0 is that queued check: a banner still visible enough is reported once
 * for the time it stays shown (hiding or a reset clears showDelayStart).
 */
public final class ShowExposureRunnable implements Runnable {
    private final MembershipBannerController controller;
    private final int kind;

    public ShowExposureRunnable(MembershipBannerController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            controller.scheduleShowExposure();
            return;
        }
        if (controller.pendingShowRunnable == this) {
            controller.pendingShowRunnable = null;
        }
        if (controller.destroyed || controller.showDelayStart != 0 || !controller.isBannerVisible()) {
            return;
        }
        controller.showDelayStart = SystemClock.elapsedRealtime();
        Analytics.report(controller.placement.exposureEvent);
    }
}
