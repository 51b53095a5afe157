/*
 * Runnable that does nothing, for any place that needs a Runnable.
 */
package com.renvizo.preview;

public final class ImportEditActivityV2$NoOpRunnable implements Runnable {

    @Override
    public final void run() {
    }
}
