package com.renvizo.preview.darkroom;

import com.renvizo.preview.ai.pose.AIPoseAnalysisEffectView;

/**
 * The app's runnables merged into one class, picked by index (16: on the IO executor, the AI pose
 * view's ring layers are built; the view may queue a load again once this one is over, and redraws).
 */
public final class InitialFocusRunnable implements Runnable {
    public final Object target;
    public final int index;

    public InitialFocusRunnable(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 16) {
            AIPoseAnalysisEffectView view = (AIPoseAnalysisEffectView) target;
            try {
                view.gradientDrawer.load();
            } finally {
                view.loadingInProgress.set(false);
            }
            view.postInvalidateOnAnimation();
        }
    }
}
