package com.renvizo.common.widget;

/**
 * The timed actions of CustomGuideHelper. 0: the long press on the highlight fired (the overlay
 * forgets the pending press, then runs its long-press action); 1: the guide's show time
 * (GuideConfig.delayMillis) is over and it is dismissed.
 */
public final class GuideTimerRunnable implements Runnable {
    public final Object owner;
    public final int index;

    public GuideTimerRunnable(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 0) {
            CustomGuideHelper.GuideOverlayView overlay = (CustomGuideHelper.GuideOverlayView) owner;
            overlay.longPressRunnable = null;
            if (overlay.onLongPressAction != null) {
                overlay.onLongPressAction.run();
            }
        } else {
            ((CustomGuideHelper) owner).dismissGuide(true);
        }
    }
}
