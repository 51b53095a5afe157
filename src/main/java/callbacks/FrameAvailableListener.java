package callbacks;

import com.renvizo.camera.CameraView;

import encoder.MediaMuxerWrapper;

/**
 * Hands the recording file's growing size from the muxer on to the listener set on the camera
 * view.
 */
public final class FrameAvailableListener implements MediaMuxerWrapper.FileSizeChangeListener {
    public final CameraView cameraView;

    public FrameAvailableListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void onFileSizeChanged(long size) {
        MediaMuxerWrapper.FileSizeChangeListener listener = cameraView.fileSizeChangeListener;
        if (listener != null) {
            listener.onFileSizeChanged(size);
        }
    }
}
