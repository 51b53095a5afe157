/*
 * Gives the view an outline of its full current width and height with rounded corners.
 */
package com.renvizo.preview.adapter;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Rounds the cover of a fitting cell (6dp corners). */
public final class FeedbackFlatMapper extends ViewOutlineProvider {
    public final FitListItemAdapter adapter;

    public FeedbackFlatMapper(FitListItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Converts 6dp to pixels by the screen density, so a density of 3.0 gives 18 px.
        float radius = 6 * view.getResources().getDisplayMetrics().density;
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
