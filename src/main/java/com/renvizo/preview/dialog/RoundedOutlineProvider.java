/*
 * Outlines a view as its full current bounds with equal rounded corners, reading the width and
 * height afresh each time an outline is requested.
 */
package com.renvizo.preview.dialog;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Round-cornered outline with the given radius in pixels. */
public class RoundedOutlineProvider extends ViewOutlineProvider {
    public final float radius;

    public RoundedOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
