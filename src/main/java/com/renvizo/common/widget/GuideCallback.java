package com.renvizo.common.widget;

/**
 * Callbacks of a shown guide. 0: the overlay was removed (the helper lets go of it and the guide's
 * hide action runs); 1: a touch outside the highlight closes the guide.
 */
public final class GuideCallback implements Runnable {
    public final CustomGuideHelper helper;
    public final CustomGuideHelper.GuideConfig config;
    public final int index;

    public GuideCallback(CustomGuideHelper helper, CustomGuideHelper.GuideConfig config, int index) {
        this.helper = helper;
        this.config = config;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 0) {
            CustomGuideHelper.GuideOverlayView overlay = helper.overlay;
            helper.overlay = null;
            helper.showing = false;
            if (overlay != null) {
                overlay.release();
            }
            if (config.onHideAction != null) {
                config.onHideAction.run();
            }
        } else {
            helper.dismissGuide(config.dismissAnimated);
        }
    }
}
