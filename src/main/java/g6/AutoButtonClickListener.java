package g6;

/**
 * Timing of the AI pose frame's glow: the echo rings' start and end scales (the frame at 1 grows
 * outwards) and the angle of the turning gradients, one turn every ROTATION_MS.
 */
public final class AutoButtonClickListener {
    private static final long ROTATION_MS = 3000L;

    public static final float[] startScales = {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    public static final float[] endScales = {1.02f, 1.04f, 1.06f, 1.08f, 1.1f, 1.12f, 1.14f, 1.16f};

    private AutoButtonClickListener() {
    }

    /** The gradients' angle in degrees (0..360) at the uptime TIMEMS. */
    public static float rotationAt(long timeMs) {
        return (timeMs % ROTATION_MS) * 360f / ROTATION_MS;
    }
}
