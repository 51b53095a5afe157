/*
 * Clips a view to a rounded rectangle covering its current width and height, with the fixed corner
 * radius given at construction.
 */
package com.renvizo.preview.fragment;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Rounds the non-member preview's video to the media card's corners. */
public final class SurfaceOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public SurfaceOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The rectangle starts at the view's origin and uses the size the view has when the
        // outline is asked for.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
