package camerastats;

/**
 * Figures of a camera session, taken when the display stops: preview size, session, lens, zoom and
 * how long it captured.
 */
public final class CameraStats {
    public int errorCode;
    public String previewSize;
    public String sessionId;
    public long durationUs;
    public int lens;
    public float zoomRatio = 1.0f;
    /** Set when the stats were handed to a view listener. */
    public boolean notifyView;
}
