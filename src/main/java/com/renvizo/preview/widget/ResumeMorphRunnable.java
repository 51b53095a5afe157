package com.renvizo.preview.widget;

/**
 * Runs 800 ms after a level indicator snaps to aligned: the indicator settles (stabilizing), so
 * small shakes no longer unlock it and the cross hides. 3: HorizonLevelView, 4: LevelCrossView.
 */
public class ResumeMorphRunnable implements Runnable {
    public final Object view;
    public final int index;

    public ResumeMorphRunnable(Object view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 3) {
            HorizonLevelView level = (HorizonLevelView) view;
            level.stabilizing = true;
            level.invalidate();
        } else if (index == 4) {
            LevelCrossView cross = (LevelCrossView) view;
            cross.stabilizing = true;
            cross.invalidate();
        }
    }
}
