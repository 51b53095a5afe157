package com.renvizo.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/** A tip shown below a view (a {@link BubbleTipHelper} in the window). */
public final class TipsPopupWindow {
    private final BubbleTipHelper bubble;

    public TipsPopupWindow(Window window) {
        bubble = new BubbleTipHelper(window);
    }

    public void show(Activity activity, View anchor, String text, int width, Object listener, int yOffset) {
        bubble.show(activity, anchor, text, width, listener, Math.max(0, yOffset));
    }

    public void dismiss() {
        bubble.dismiss();
    }
}
