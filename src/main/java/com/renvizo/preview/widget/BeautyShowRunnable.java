package com.renvizo.preview.widget;

import android.view.View;

/** Opening animation of the beauty panel: the backdrop widens from the centre as the panel fades in. */
public class BeautyShowRunnable implements Runnable {
    public final BeautyAdjustLayout layout;
    public final View bgView;

    public BeautyShowRunnable(BeautyAdjustLayout layout, View bgView) {
        this.layout = layout;
        this.bgView = bgView;
    }

    @Override
    public void run() {
        bgView.animate().scaleX(1f).setDuration(240L).start();
        layout.animate().alpha(1f).setDuration(240L).start();
    }
}
