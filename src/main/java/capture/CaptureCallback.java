package capture;

import android.graphics.Bitmap;

import recorder.VideoRecorder;

/**
 * Listener of the camera display for everything the user captures or changes on the preview:
 * pictures, videos, exposure drags, focus taps and exposure/focus locks. Calls arrive on the main
 * thread. Every method does nothing unless overridden.
 */
public abstract class CaptureCallback {
    public void onPictureTaken(PictureResult pictureResult) {
    }

    public void onPictureError(Throwable throwable) {
    }

    public void onVideoRecordingStart() {
    }

    /** The recording stopped; path is the file written. */
    public void onVideoRecordingEnd(String path, RecordingInfo recordingInfo) {
    }

    public void onVideoTaken(VideoResult videoResult) {
    }

    public void onVideoError(VideoRecorder.RecordError recordError) {
    }

    /** Exposure bias in -1..1; fromUser when a drag on the preview set it. */
    public void onExposureChanged(float exposure, boolean fromUser) {
    }

    public void onLockChanged(boolean locked) {
    }

    public void onFocusClick() {
    }

    /** Last frame before a camera switch, to cover the preview while the other camera opens. */
    public void onSwitchCameraBitmapReady(Bitmap bitmap) {
    }

    /** False makes the display refuse a picture or recording. */
    public boolean isCaptureAllowed() {
        return true;
    }
}
