/*
 * One-shot pre-draw listener on the bubble. It waits until the bubble has been laid out, then
 * positions it against the anchor row and makes it visible.
 */
package com.renvizo.preview.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

/** Places the pin-to-top bubble over its row once the bubble is measured, then shows it. */
public final class PositionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ThemesResourceFragment fragment;
    public final View anchorView;

    public PositionPreDrawListener(ThemesResourceFragment fragment, View anchorView) {
        this.fragment = fragment;
        this.anchorView = anchorView;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first keeps it from running on every later frame.
        fragment.themeTopBubble.getViewTreeObserver().removeOnPreDrawListener(this);
        // If the fragment was detached in the meantime, the bubble is left as it was.
        if (fragment.isAdded()) {
            fragment.positionBubble(anchorView, fragment.themeTopBubble);
            fragment.themeTopBubble.setVisibility(View.VISIBLE);
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
