package splash;

import android.os.CountDownTimer;

import com.renvizo.action.SplashActivity;

/**
 * Counts the custom splash down: the skip button shows the seconds left, and at the end the splash
 * closes and the camera screen opens.
 */
public final class SplashCountDownTimer extends CountDownTimer {
    private final SplashActivity activity;

    public SplashCountDownTimer(SplashActivity activity, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (activity.skipButton != null) {
            activity.skipButton.setText("跳过 " + (millisUntilFinished + 999L) / 1000L + "s");
        }
    }

    @Override
    public void onFinish() {
        activity.closeCustomSplash();
    }
}
