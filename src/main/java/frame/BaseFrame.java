package frame;

/**
 * One decoded frame: its index in the stream and its pixel data.
 */
public class BaseFrame {
    public final long index;
    public final int format;
    public byte[] data;
    public int width;

    public BaseFrame(long index, int format) {
        this.index = index;
        this.format = format;
    }
}
