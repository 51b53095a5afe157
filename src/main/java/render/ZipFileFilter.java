package render;

/** One image frame in memory: its pixel bytes, their format and size, and where it came from. */
public class ZipFileFilter {
    public byte[] data;
    public int format;
    public int width;
    public int height;
    public int rotation;
    public boolean mirror;
    public long timestamp;
    public int frameIndex;
    public int cameraId;
}
