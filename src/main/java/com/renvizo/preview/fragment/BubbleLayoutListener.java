/*
 * Centers the bubble's pointer under its layout once, after the first global layout pass, when
 * BubbleLayout's width is known.
 */
package com.renvizo.preview.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

import com.xujiaji.happybubble.BubbleLayout;

public final class BubbleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View targetView;
    public final BubbleLayout bubbleLayout;

    public BubbleLayoutListener(View targetView, BubbleLayout bubbleLayout) {
        this.targetView = targetView;
        this.bubbleLayout = bubbleLayout;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first makes this run only once; otherwise every later layout pass would
        // reposition and redraw the bubble again.
        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int previewWidth = bubbleLayout.getWidth();
        int lookWidth = bubbleLayout.getLookWidth();
        // Centers the look. For example, width 300 and look width 40 give position 150 - 20 = 130.
        bubbleLayout.setLookPosition(previewWidth / 2 - lookWidth / 2 );
        bubbleLayout.invalidate();
    }
}
