/*
 * Clips the overlay to a rounded rectangle that starts at translationRatio of the view height, is
 * displayHeight tall and is cut off at the view's bottom edge.
 */
package com.renvizo.preview.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Rounded clip (12dp) of the freeze-frame overlay over the displayed picture. */
public class RoundCornerOutlineProvider extends ViewOutlineProvider {
    public final FreezeFrameOverlay overlay;

    public RoundCornerOutlineProvider(FreezeFrameOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int top = (int) (view.getHeight() * overlay.translationRatio);
        // 12dp converted to pixels, so a density of 3 gives a 36px radius.
        float radius = 12 * view.getResources().getDisplayMetrics().density;
        outline.setRoundRect(0, top, view.getWidth(), Math.min(view.getHeight(), top + overlay.displayHeight), radius);
    }
}
