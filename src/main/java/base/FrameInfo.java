package base;

/**
 * Capture values of the last camera frame (ISO and exposure time in nanoseconds), read by the
 * border watermark ({@code FittingStandardProvider}); zero means unknown.
 */
public class FrameInfo {
    public int iso;
    public long exposureTime;
}
