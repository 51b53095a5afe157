/*
 * Deferred task that moves one slider row to a fixed progress. AdjustEffectParamView posts it with
 * the start value mapped to -1..1.
 */
package com.renvizo.preview.widget;

public final class ProgressRunnable implements Runnable {
    public final AdjustEffectParamView.ParamHolder holder;
    public final float progress;

    public ProgressRunnable(AdjustEffectParamView.ParamHolder holder, float progress) {
        this.holder = holder;
        this.progress = progress;
    }

    @Override
    public final void run() {
        holder.camera.setProgress(progress);
    }
}
