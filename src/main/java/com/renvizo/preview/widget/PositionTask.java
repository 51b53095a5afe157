package com.renvizo.preview.widget;

/** Places the colour pad's dot once the pad has a size. */
public class PositionTask implements Runnable {
    public final ColorTempTonePadView pad;
    public final float progressX;
    public final float progressY;

    public PositionTask(ColorTempTonePadView pad, float progressX, float progressY) {
        this.pad = pad;
        this.progressX = progressX;
        this.progressY = progressY;
    }

    @Override
    public void run() {
        if (pad.getWidth() > 0) {
            pad.setProgress(progressX, progressY);
        }
    }
}
