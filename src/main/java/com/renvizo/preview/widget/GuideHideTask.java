package com.renvizo.preview.widget;

/** Brings the guide lines of the colour pad back once the finger has paused (index 1). */
public class GuideHideTask implements Runnable {
    public final ColorTempTonePadView pad;
    public final int index;

    public GuideHideTask(ColorTempTonePadView pad, int index) {
        this.pad = pad;
        this.index = index;
    }

    @Override
    public void run() {
        pad.showGuides = true;
        pad.invalidate();
    }
}
