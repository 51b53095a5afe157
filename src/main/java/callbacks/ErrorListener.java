package callbacks;

import com.renvizo.camera.CameraView;
import com.renvizo.camera.display.GlErrorToastTask;

/**
 * Receives render errors of the camera display and shows them from the camera view's thread.
 */
public final class ErrorListener {
    /** Error code of a GL failure, shown to the user as "-10010". */
    public static final int GL_ERROR = -10010;

    public final CameraView cameraView;

    public ErrorListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public void onError(int code, String message) {
        if (code == GL_ERROR) {
            cameraView.post(new GlErrorToastTask());
        }
    }
}
