package androidx.camera.core.processing.concurrent;

import com.renvizo.report.KReportAgent;

/**
 * The app's background tasks merged into one class, picked by index (1: starts the analytics
 * uploader once the user has agreed to the policy).
 */
public final class BackgroundTaskRunnable implements Runnable {
    private final int index;

    public BackgroundTaskRunnable(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 1:
                KReportAgent.init();
                break;
            default:
                throw new IllegalStateException("no background task " + index);
        }
    }
}
