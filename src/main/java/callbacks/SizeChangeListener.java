package callbacks;

import com.renvizo.camera.CameraView;

/**
 * Told by the camera display when the visible preview area changes size; the camera view then
 * rebuilds its outline.
 */
public final class SizeChangeListener {
    public final CameraView cameraView;

    public SizeChangeListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public void onSizeChanged(int width, int height) {
        cameraView.post(cameraView::updateOutline);
    }
}
