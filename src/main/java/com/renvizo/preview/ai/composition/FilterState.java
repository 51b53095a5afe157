package com.renvizo.preview.ai.composition;

/**
 * Maps points of an analysed camera frame into the normalised space of the preview the overlay
 * draws on. The int each caller passes (the track's or the selection's viewport value) is the
 * rotation, in degrees, of the analysed frame against the preview: 0, 90, 180 or 270. Any other
 * value, a non-finite point or an empty image can't be mapped.
 */
public final class FilterState {
    private FilterState() {
    }

    public static boolean isValid(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /** Maps the 0..1 point (X, Y) of the frame turned by ROTATION into OUT (x, y of the preview). */
    public static boolean mapNormalizedPoint(float x, float y, int rotation, float[] out) {
        if (out == null || out.length < 2 || !isValid(x) || !isValid(y)) {
            return false;
        }
        switch (((rotation % 360) + 360) % 360) {
            case 0:
                out[0] = x;
                out[1] = y;
                return true;
            case 90:
                out[0] = 1f - y;
                out[1] = x;
                return true;
            case 180:
                out[0] = 1f - x;
                out[1] = 1f - y;
                return true;
            case 270:
                out[0] = y;
                out[1] = 1f - x;
                return true;
            default:
                return false;
        }
    }

    /** Maps the pixel (PX, PY) of a WIDTH x HEIGHT frame turned by ROTATION into OUT. */
    public static boolean mapTrackPoint(float px, float py, int width, int height, int rotation, float[] out) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        return mapNormalizedPoint(px / width, py / height, rotation, out);
    }
}
