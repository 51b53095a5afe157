/*
 * A one-shot pre-draw hook. Before the bubble's next frame, when its size is known, it places the
 * bubble against its row and makes it visible.
 */
package com.renvizo.preview.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

import com.xujiaji.happybubble.BubbleLayout;

/** Places the theme tip bubble over its row once the bubble is measured. */
public final class ThemeTipsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ThemesResourceFragment fragment;
    public final BubbleLayout bubble;
    public final View itemView;

    public ThemeTipsPreDrawListener(ThemesResourceFragment fragment, BubbleLayout bubble, View itemView) {
        this.fragment = fragment;
        this.bubble = bubble;
        this.itemView = itemView;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first makes this run only once. Without the removal, the bubble would be
        // repositioned before every frame.
        bubble.getViewTreeObserver().removeOnPreDrawListener(this);
        if (fragment.isAdded()) {
            fragment.positionBubble(itemView, bubble);
            bubble.setVisibility(View.VISIBLE);
        }
        // Returning true lets the current frame draw. Placement is skipped if the fragment has
        // been detached in the meantime.
        return true;
    }
}
