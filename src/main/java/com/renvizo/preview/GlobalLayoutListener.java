/*
 * Waits for the statement view's first global layout, then removes itself and clears the
 * activity's reference so it acts once. If the view is measured and INVISIBLE, it posts
 * StatementAnimRunnable; if the tree observer is no longer alive, nothing is removed or started.
 */
package com.renvizo.preview;

import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PreviewActivity previewActivity;

    public GlobalLayoutListener(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    @Override
    public void onGlobalLayout() {
        PreviewActivity previewActivity = this.previewActivity;
        if (previewActivity.mStatementView.getViewTreeObserver().isAlive()) {
            this.previewActivity.mStatementView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.previewActivity.mGlobalLayoutListener = null;
            if (this.previewActivity.mStatementView.getHeight() > 0 && this.previewActivity.mStatementView.getVisibility() == View.INVISIBLE) {
                this.previewActivity.mStatementView.post(new StatementAnimRunnable(this));
            }
        }
    }
}
