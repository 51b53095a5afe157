/*
 * Runs on the main looper after a download attempt, clearing the fragment's pending download and
 * loading the saved file while the hosting activity is still alive.
 */
package com.renvizo.preview.fragment;

import android.app.Activity;

public final class ReloadRunnable implements Runnable {

    public final FileLoadCallback callback;

    public ReloadRunnable(FileLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        WebViewInspirationFragment fragment = callback.fragment;
        // Cleared first, so a later onDestroy has no finished request to cancel.
        fragment.fileLoader = null;
        Activity activity = fragment.getActivity();
        // No activity, or one that is finishing or destroyed, means the page is not loaded.
        if (null != activity && !activity.isFinishing() && !activity.isDestroyed()) {
            callback.fragment.loadHtml(callback.file.getPath());
        }
    }

}
