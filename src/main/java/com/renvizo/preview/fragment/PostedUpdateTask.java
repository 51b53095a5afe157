/*
 * Logs, then posts a DelayedUpdateRunnable to the fragment's mainHandler, so the UI update runs
 * later on that handler after lifecycle checks.
 */
package com.renvizo.preview.fragment;

import applogger.Logger2;

public final class PostedUpdateTask implements Runnable {
    public final BaseSkinFragment fragment;

    public PostedUpdateTask(BaseSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Logger2.logDebug("BaseSkinFragment", "setRunOnTimeChanged");
        this.fragment.mainHandler.post(new DelayedUpdateRunnable(this));
    }
}
