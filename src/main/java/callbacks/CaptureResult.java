package callbacks;

import android.graphics.Bitmap;

/**
 * Result of a task run on the GL thread for the camera view, e.g. applying a new preview rotation.
 */
public final class CaptureResult {
    /** Rotation in degrees the task applied. */
    public final int rotation;
    /** Frame read back by the task, or null when it read none. */
    public final Bitmap bitmap;

    public CaptureResult(int rotation, Bitmap bitmap) {
        this.rotation = rotation;
        this.bitmap = bitmap;
    }
}
