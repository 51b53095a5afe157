package com.renvizo.main;

/** The page asked the app to go back (0): the page closes. */
public final class BridgeRunnable implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final int index;

    public BridgeRunnable(CompositionEyeH5WebViewActivity host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void run() {
        if (!host.isFinishing()) {
            host.finish();
        }
    }
}
