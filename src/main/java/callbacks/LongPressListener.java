package callbacks;

import android.graphics.PointF;

import com.renvizo.camera.CameraView;
import com.renvizo.camera.display.BaseCameraDisplay;

import capture.CaptureCallback;

/**
 * A long press on the preview locks auto-exposure and focus (lock status 4); the next tap
 * unlocks them again.
 */
public final class LongPressListener {
    /** Lock status for both focus and exposure locked, as the skin shows it. */
    public static final int LOCK_AE_AF = 4;

    public final CameraView cameraView;

    public LongPressListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public void onLongPress(PointF point) {
        BaseCameraDisplay display = cameraView.cameraDisplay;
        if (display == null || display.cameraEngine == null || !display.cameraEngine.opened) {
            return;
        }
        display.cameraEngine.setAutoExposureLock(true);
        cameraView.lockStatus = LOCK_AE_AF;
        if (cameraView.autoFocusMarker != null) {
            cameraView.autoFocusMarker.setExposureLocked(true);
        }
        CaptureCallback listener = display.cameraListener;
        if (listener != null) {
            listener.onLockChanged(true);
        }
    }
}
