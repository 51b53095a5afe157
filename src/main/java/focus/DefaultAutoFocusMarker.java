package focus;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.renvizo.camera.markers.ExposureChangeWidget;

/**
 * The camera view's focus marker: a focus ring with an exposure scale beside it. It shows on a
 * tap, fades 2 s after focus ends and is hidden for good by hideRunnable.
 */
public class DefaultAutoFocusMarker implements AutoFocusMarker {
    public View container;
    public ImageView focusIcon;
    public ExposureChangeWidget exposureWidget;
    public float exposureValue;
    public boolean exposureAdjusted;
    public boolean exposureLocked;
    public long focusStartTime;
    public boolean focusMarkerDisabled;

    /** Fades the marker to half alpha, as after a focus or exposure change settles. */
    public final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (container != null) {
                animateMarker(container, 1.0f, 0.5f, 300L, 0L, null);
                container.postDelayed(hideRunnable, 2000L);
            }
        }
    };

    /** Hides the marker. */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (container != null && !exposureLocked) {
                animateMarker(container, 1.0f, 0.0f, 300L, 0L, null);
            }
        }
    };

    public static void animateMarker(View view, float scale, float alpha, long duration, long delay,
                                     Animator.AnimatorListener listener) {
        view.animate().scaleX(scale).scaleY(scale).alpha(alpha)
                .setDuration(duration).setStartDelay(delay).setListener(listener).start();
    }

    @Override
    public void rotate(int degrees) {
        if (container != null) {
            container.setRotation(degrees);
        }
    }

    @Override
    public void onAutoFocusEnd(boolean success) {
        if (container == null || focusMarkerDisabled) {
            return;
        }
        if (focusIcon != null) {
            // A failed focus run leaves the ring dimmed.
            focusIcon.setAlpha(success ? 1.0f : 0.5f);
        }
        container.removeCallbacks(fadeRunnable);
        container.postDelayed(fadeRunnable, 2000L);
    }

    public void setExposureLocked(boolean locked) {
        exposureLocked = locked;
        if (exposureWidget != null) {
            exposureWidget.setLock(locked);
        }
        if (locked && container != null) {
            container.removeCallbacks(fadeRunnable);
            container.removeCallbacks(hideRunnable);
            container.setAlpha(1.0f);
        }
    }
}
