package capture;

import android.graphics.ImageFormat;

/**
 * A taken picture: the encoded image and how it was taken.
 */
public final class PictureResult {
    /** JPEG bytes of the picture. */
    public byte[] data;
    /** True when the picture was read back from the rendered preview rather than taken by the camera. */
    public boolean isSnapshot;
    /** Clockwise rotation, in degrees, that turns the image upright. */
    public int rotation;
    /** 1 for the front camera, 0 for the back one. */
    public int facing;
    public int format = ImageFormat.JPEG;
    /** Size of the image in data. */
    public int width;
    public int height;
    /** Size of the picture the camera was set to take. */
    public int pictureWidth;
    public int pictureHeight;
}
