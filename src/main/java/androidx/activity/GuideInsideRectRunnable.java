package androidx.activity;

import com.renvizo.common.widget.CustomGuideHelper;

/**
 * The app's own runnables that R8 merged into one class, picked by index (the app's, not the
 * activity library's). 16: a touch in one of a guide's extra areas runs the guide's
 * onInsideRectAction.
 */
public final class GuideInsideRectRunnable implements Runnable {
    public final Object first;
    public final int index;

    public GuideInsideRectRunnable(Object first, int index) {
        this.first = first;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 16: {
                Runnable action = ((CustomGuideHelper.GuideConfig) first).onInsideRectAction;
                if (action != null) {
                    action.run();
                }
                break;
            }
            default:
                throw new IllegalStateException("no runnable " + index);
        }
    }
}
