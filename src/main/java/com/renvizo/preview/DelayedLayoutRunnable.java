/*
 * Holds the arguments for one border layout update and, from whatever thread runs it, forwards
 * them to the UI thread through DelayedLayoutInnerRunnable. The view, offsets and BorderHelper
 * are fixed at construction, so the update uses the values from when it was scheduled.
 */
package com.renvizo.preview;

import android.view.View;

import com.renvizo.preview.utils.border.BorderHelper;

public final class DelayedLayoutRunnable implements Runnable {
    public final BorderHelper borderConfig;
    public final int leftValue;
    public final PreviewActivity previewActivity;
    public final int topValue;
    public final View view;

    public DelayedLayoutRunnable(PreviewActivity previewActivity, View view, int leftValue, int topValue, BorderHelper borderConfig) {
        this.previewActivity = previewActivity;
        this.view = view;
        this.leftValue = leftValue;
        this.topValue = topValue;
        this.borderConfig = borderConfig;
    }

    @Override
    public final void run() {
        this.previewActivity.runOnUiThread(new DelayedLayoutInnerRunnable(this));
    }
}
