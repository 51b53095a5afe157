package cameraparam;

/**
 * The manual shutter speed as a denominator (1/x s): minValue..maxValue of the camera and the
 * current one.
 */
public class ShutterSpeedParam {
    public long minValue;
    public long maxValue;
    public long currValue;

    public ShutterSpeedParam(long minValue, long maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currValue = minValue;
    }

    /** The denominator at a -1..1 slider position. */
    public long valueAt(float progress) {
        return Math.round(minValue + (progress + 1f) / 2f * (maxValue - minValue));
    }

    /** "1/x" for the slider position. */
    public String formatProgress(float progress) {
        return "1/" + valueAt(progress);
    }
}
