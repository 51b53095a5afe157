/*
 * Starts the logo animation from the logo view's first pre-draw. Every call first clears
 * everything pending on mLogoHandler; the first call then sets logoShown, removes the listener and
 * posts LogoLayoutRunnable to that handler, while later calls stop after the clearing. It always
 * returns true, so drawing always proceeds.
 */
package com.renvizo.preview;

import android.view.View;
import android.view.ViewTreeObserver;

import support.LogUtils;

public final class PreDrawLogoListener implements ViewTreeObserver.OnPreDrawListener {
    public boolean logoShown;
    public final View logoView;
    public final PreviewActivity previewActivity;

    public PreDrawLogoListener(PreviewActivity previewActivity, View view) {
        this.previewActivity = previewActivity;
        this.logoView = view;
    }

    @Override
    public final boolean onPreDraw() {
        PreviewActivity previewActivity = this.previewActivity;
        previewActivity.mLogoHandler.removeCallbacksAndMessages(null);
        if (this.logoShown) {
            return true;
        }
        this.logoShown = true;
        View view = this.logoView;
        LogUtils.debug("PreviewActivity", "layoutLogo2 removeOnPreDrawListener =" + view.getWidth(), null);
        this.logoView.getViewTreeObserver().removeOnPreDrawListener(this);
        this.previewActivity.mLogoHandler.post(new LogoLayoutRunnable(this));
        return true;
    }
}
