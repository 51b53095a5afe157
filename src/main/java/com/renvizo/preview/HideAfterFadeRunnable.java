/*
 * Finishes a fade-out posted by FadeOutListener: the faded view's alpha goes back to 1 so it shows
 * again, and the controller's mask view is hidden.
 */
package com.renvizo.preview;

import android.view.View;

public final class HideAfterFadeRunnable implements Runnable {
    public final FadeOutListener fadeOutListener;

    public HideAfterFadeRunnable(FadeOutListener fadeOutListener) {
        super();
        this.fadeOutListener = fadeOutListener;
    }

    @Override
    public final void run() {
        View iv = fadeOutListener.view;
        iv.setAlpha(1.0F);
        fadeOutListener.controller.mMaskView.setVisibility(View.GONE);
    }
}
