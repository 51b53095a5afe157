package com.renvizo.paywall.mainland.dialog;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** The rounded outline of a thumbnail cover in the subscribe-import dialog's strip. */
public final class AutoButtonClickListener extends ViewOutlineProvider {
    private final int radius;

    public AutoButtonClickListener(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
