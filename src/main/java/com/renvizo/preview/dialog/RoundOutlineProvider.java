package com.renvizo.preview.dialog;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Round-cornered outline of a sheet. mode 0 rounds only the top corners (the outline runs on past
 * the bottom edge); any other mode rounds all four.
 */
public class RoundOutlineProvider extends ViewOutlineProvider {
    public final int radius;
    public final int mode;

    public RoundOutlineProvider(int radius, int mode) {
        this.radius = radius;
        this.mode = mode;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int bottom = mode == 0 ? view.getHeight() + radius : view.getHeight();
        outline.setRoundRect(0, 0, view.getWidth(), bottom, radius);
    }
}
