package math;

/**
 * A settable fraction, as CameraConfig keeps a manual value relative to the camera's range.
 */
public final class Fraction {

    public long numerator;

    public long denominator = 1;

    public Fraction() {
    }
}
