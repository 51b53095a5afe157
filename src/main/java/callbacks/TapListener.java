package callbacks;

import android.graphics.PointF;

import com.renvizo.camera.CameraView;
import com.renvizo.camera.display.BaseCameraDisplay;

import capture.CaptureCallback;

/**
 * A tap on the preview: a held exposure/focus lock is released, and the capture listener hears
 * of the focus click.
 */
public final class TapListener {
    public final CameraView cameraView;

    public TapListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public void onTap(PointF point) {
        BaseCameraDisplay display = cameraView.cameraDisplay;
        if (display == null) {
            return;
        }
        CaptureCallback listener = display.cameraListener;
        if (cameraView.lockStatus != 0 && display.cameraEngine != null) {
            cameraView.lockStatus = 0;
            display.cameraEngine.setAutoExposureLock(false);
            if (listener != null) {
                listener.onLockChanged(false);
            }
        }
        if (listener != null) {
            listener.onFocusClick();
        }
    }
}
