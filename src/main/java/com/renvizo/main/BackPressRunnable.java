package com.renvizo.main;

/** The page did not answer the back press in time (0): the screen closes. */
public final class BackPressRunnable implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final int index;

    public BackPressRunnable(CompositionEyeH5WebViewActivity host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void run() {
        if (host.backHandling) {
            host.backHandling = false;
            host.finish();
        }
    }
}
