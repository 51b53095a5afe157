package com.renvizo.common.widget;

import android.widget.TextView;

/**
 * Actions of CustomGuideHelper. 0: a text of the guide bubble is laid out (selected, so a long
 * single-line text scrolls); 1: a tap on the highlighted area runs the guide's tap actions, then,
 * with dismissOnTapInside, closes the guide.
 */
public final class GuideActionRunnable implements Runnable {
    public final Object owner;
    public final Object target;
    public final int index;

    public GuideActionRunnable(Object owner, Object target, int index) {
        this.owner = owner;
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 0) {
            ((TextView) target).setSelected(true);
            return;
        }
        CustomGuideHelper helper = (CustomGuideHelper) owner;
        CustomGuideHelper.GuideConfig config = (CustomGuideHelper.GuideConfig) target;
        if (config.onTapAction != null) {
            config.onTapAction.run();
        }
        if (config.onInsideRectAction != null) {
            config.onInsideRectAction.run();
        }
        if (config.dismissOnTapInside) {
            helper.dismissGuide(config.dismissAnimated);
        }
    }
}
