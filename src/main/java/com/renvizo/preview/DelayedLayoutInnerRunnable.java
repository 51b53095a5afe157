/*
 * Applies the border layout captured by a DelayedLayoutRunnable, passing its view, left and top
 * values and BorderHelper to PreviewActivity.updateBorderLayout on the UI thread.
 */
package com.renvizo.preview;

public final class DelayedLayoutInnerRunnable implements Runnable {
    public final DelayedLayoutRunnable delayed;

    public DelayedLayoutInnerRunnable(DelayedLayoutRunnable delayed) {
        this.delayed = delayed;
    }

    @Override
    public final void run() {
        DelayedLayoutRunnable delayedLayout = this.delayed;
        delayedLayout.previewActivity.updateBorderLayout(delayedLayout.view, delayedLayout.leftValue, delayedLayout.topValue, delayedLayout.borderConfig);
    }
}
