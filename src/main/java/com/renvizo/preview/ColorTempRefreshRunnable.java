/*
 * Re-applies the controller's stored color temperature and tone once the panel has been shown;
 * ColorTempShowRunnable queues it only when the film skin is enabled.
 */
package com.renvizo.preview;

public final class ColorTempRefreshRunnable implements Runnable {
    public final ColorTempShowRunnable showRunnable;

    public ColorTempRefreshRunnable(ColorTempShowRunnable showRunnable) {
        super();
        this.showRunnable = showRunnable;
    }

    @Override
    public final void run() {
        PreviewPanelController controller = showRunnable.clickListener.panelController;
        controller.applyColorTemperature(controller.mColorTemperature, controller.mTone, true);
    }
}
