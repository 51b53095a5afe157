package adjust;

/**
 * One manual camera adjustment (exposure, ISO or shutter): its current value, its range on the
 * open camera and the slider position (0..1) the panel shows.
 */
public final class AdjustValue {
    public long value;
    public long min;
    public long max;
    public float progress = 0.5f;
}
