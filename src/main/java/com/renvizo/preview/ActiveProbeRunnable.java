package com.renvizo.preview;

/** A filter the AI recognition holds back while its limit tip shows; it runs once the tip is closed. */
public final class ActiveProbeRunnable implements Runnable {
    private final Runnable applyFilter;

    public ActiveProbeRunnable(Runnable applyFilter) {
        this.applyFilter = applyFilter;
    }

    @Override
    public void run() {
        applyFilter.run();
    }
}
