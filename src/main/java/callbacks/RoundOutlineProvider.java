package callbacks;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.renvizo.camera.CameraView;

/**
 * First outline of the camera view: its whole rect, square corners. CameraView.updateOutline
 * replaces it once the preview runs.
 */
public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final CameraView cameraView;

    public RoundOutlineProvider(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRect(0, 0, view.getWidth(), view.getHeight());
    }
}
