package com.renvizo.preview.ai.composition;

/**
 * The smoothed direction of a guide line: the angle shown, the angle it turns towards and when it
 * last moved (AICompositionOverlayView.computeAimPoint turns it at a bounded speed).
 */
public final class AngleState {
    /** Angles closer than this (radians) count as equal, so the turn settles. */
    public static final float ANGLE_TOLERANCE = 0.0035f;
    /** Fastest turn, in radians per millisecond (about two turns a second). */
    public static final float MAX_ANGULAR_SPEED = 0.0125f;

    public boolean initialized;
    public float angle;
    public float targetAngle;
    public long lastUpdateMs;

    /** The same angle within -π..π. */
    public static float wrapAngle(float angle) {
        if (Float.isNaN(angle) || Float.isInfinite(angle)) {
            return 0f;
        }
        return (float) Math.IEEEremainder(angle, Math.PI * 2);
    }
}
