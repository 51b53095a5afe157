/*
 * Starts the statement animation only if the statement view still exists and has a positive height
 * when this posted task runs, since GlobalLayoutListener checked those conditions earlier.
 */
package com.renvizo.preview;

import android.view.View;

public final class StatementAnimRunnable implements Runnable {
    public final GlobalLayoutListener listener;

    public StatementAnimRunnable(GlobalLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        GlobalLayoutListener globalLayoutListener = this.listener;
        View view = globalLayoutListener.previewActivity.mStatementView;
        if (view != null && view.getHeight() > 0) {
            this.listener.previewActivity.doStatementAnim();
        }
    }
}
