package com.renvizo.preview.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rectangular clip of the freeze-frame overlay: the displayed picture height, moved down by the
 * overlay's translation ratio (the whole view while no height is known).
 */
public class RectOutlineProvider extends ViewOutlineProvider {
    public final FreezeFrameOverlay overlay;

    public RectOutlineProvider(FreezeFrameOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int height = overlay.displayHeight > 0 ? overlay.displayHeight : view.getHeight();
        int top = (int) (view.getHeight() * overlay.translationRatio);
        outline.setRect(0, top, view.getWidth(), Math.min(view.getHeight(), top + height));
    }
}
