package listener;

import com.renvizo.camera.engine.Camera2;

/**
 * Puts the Camera2 preview back after a flash picture: the repeating request is sent again.
 */
public final class CancelStyleUpdateListener implements Runnable {
    public final Camera2 camera2;

    public CancelStyleUpdateListener(Camera2 camera2) {
        this.camera2 = camera2;
    }

    @Override
    public void run() {
        camera2.restorePreview();
    }
}
