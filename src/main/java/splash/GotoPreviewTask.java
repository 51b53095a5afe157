package splash;

import com.renvizo.action.SplashActivity;

/**
 * Leaves the splash for the camera screen.
 */
public final class GotoPreviewTask implements Runnable {
    private final SplashActivity activity;

    public GotoPreviewTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gotoPreview();
    }
}
