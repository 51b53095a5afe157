package com.renvizo.preview.ai.composition;

/**
 * Small maths of the composition overlay: easing, interpolation, the dash pattern of its dotted
 * lines, clipping a line to the guide bounds and the local matrix that lays the line gradient
 * along a segment. Nothing here allocates.
 */
public final class OverlayMath {
    /** Growth time of a target bracket (AICompositionOverlayView.DOT_MOVE_DURATION_MS). */
    private static final float GROW_MS = 180f;

    private OverlayMath() {
    }

    public static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /** Clamps to 0..1; NaN gives 0. */
    public static float clampUnit(float value) {
        if (Float.isNaN(value)) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, value));
    }

    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    /** Quadratic ease-out of the fraction clamped to 0..1. */
    public static float easeOut(float fraction) {
        float t = clampUnit(fraction);
        float reverse = 1f - t;
        return 1f - reverse * reverse;
    }

    /** FROM grown towards TO, eased, over the 180 ms growth of a bracket. */
    public static float growValue(float from, float to, long elapsedMs) {
        return lerp(from, to, easeOut(Math.max(0L, elapsedMs) / GROW_MS));
    }

    /** Alpha (0..255) of the glow of a guide dot ELAPSED_MS into the guide intro: it fades in with the dot. */
    public static float glowIntroAlpha(long elapsedMs) {
        return easeOut(Math.max(0L, elapsedMs) / GROW_MS) * 255f;
    }

    /**
     * Cuts the segment into dashes of DASH with GAP between them, written to OUT as x0,y0,x1,y1
     * groups for Canvas.drawLines. Returns the number of floats written (0 for an empty segment).
     */
    public static int buildDashes(float startX, float startY, float endX, float endY,
                                  float dash, float gap, float[] out) {
        float dx = endX - startX;
        float dy = endY - startY;
        float length = (float) Math.hypot(dx, dy);
        if (!isFinite(length) || length <= 0f || !(dash > 0f) || gap < 0f || out == null) {
            return 0;
        }
        float ux = dx / length;
        float uy = dy / length;
        int count = 0;
        for (float pos = 0f; pos < length && count + 4 <= out.length; pos += dash + gap) {
            float end = Math.min(length, pos + dash);
            out[count] = startX + ux * pos;
            out[count + 1] = startY + uy * pos;
            out[count + 2] = startX + ux * end;
            out[count + 3] = startY + uy * end;
            count += 4;
        }
        return count;
    }

    /**
     * Clips the segment from (x0, y0) towards (x1, y1) to the rect and writes into OUT the last
     * point of it that still lies in the rect (where it leaves the bounds, or (x1, y1) itself when
     * it stays inside). False when the segment misses the rect or a value is not finite.
     */
    public static boolean clipToBounds(float[] out, float x0, float y0, float x1, float y1,
                                       float left, float top, float right, float bottom) {
        if (out == null || out.length < 2 || !isFinite(x0) || !isFinite(y0) || !isFinite(x1) || !isFinite(y1)
                || !isFinite(left) || !isFinite(top) || !isFinite(right) || !isFinite(bottom)
                || left >= right || top >= bottom) {
            return false;
        }
        float dx = x1 - x0;
        float dy = y1 - y0;
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {x0 - left, right - x0, y0 - top, bottom - y0};
        float t0 = 0f;
        float t1 = 1f;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0f) {
                if (q[i] < 0f) {
                    return false;
                }
                continue;
            }
            float t = q[i] / p[i];
            if (p[i] < 0f) {
                t0 = Math.max(t0, t);
            } else {
                t1 = Math.min(t1, t);
            }
        }
        if (t0 > t1) {
            return false;
        }
        out[0] = x0 + dx * t1;
        out[1] = y0 + dy * t1;
        return true;
    }

    /**
     * Fills VALUES (Matrix.setValues order) with the matrix that maps the unit segment (0,0)-(1,0)
     * of the line gradient onto the segment START-END. False for a segment of (near) zero length.
     */
    public static boolean buildGradientMatrix(float[] values, float startX, float startY, float endX, float endY) {
        float dx = endX - startX;
        float dy = endY - startY;
        if (values == null || values.length < 9 || !isFinite(dx) || !isFinite(dy) || Math.hypot(dx, dy) < 0.001) {
            return false;
        }
        values[0] = dx;
        values[1] = -dy;
        values[2] = startX;
        values[3] = dy;
        values[4] = dx;
        values[5] = startY;
        values[6] = 0f;
        values[7] = 0f;
        values[8] = 1f;
        return true;
    }
}
