package callbacks;

import com.renvizo.camera.CameraView;

/**
 * Follows the engine's focus state for the camera view: while a focus scan runs the view counts
 * as focusing, so a finger lifted in that time fades the marker and resets focus.
 */
public final class FocusStateListener {
    public final CameraView cameraView;

    public FocusStateListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public void onFocusStateChanged(boolean focusing) {
        cameraView.focusing = focusing;
    }
}
