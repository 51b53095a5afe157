package yuv;

/** One camera frame: the bytes, size, ImageFormat and the camera orientation (degrees). */
public final class YuvFrame {
    public byte[] data;
    public int width;
    public int height;
    public int format;
    public int orientation;
}
