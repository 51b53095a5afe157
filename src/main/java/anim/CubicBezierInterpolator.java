package anim;

import android.view.animation.Interpolator;

/**
 * A cubic Bézier easing from (0,0) to (1,1) with control points (x1, y1) and (x2, 1): the curve's
 * y is found for the animation's time x by bisection on the curve's x.
 */
public final class CubicBezierInterpolator implements Interpolator {
    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public CubicBezierInterpolator(float x1, float y1, float x2) {
        this(x1, y1, x2, 1f);
    }

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float x) {
        float lo = 0f;
        float hi = 1f;
        float t = x;
        for (int i = 0; i < 24; i++) {
            t = (lo + hi) / 2;
            if (bezier(t, x1, x2) < x) {
                lo = t;
            } else {
                hi = t;
            }
        }
        return bezier(t, y1, y2);
    }
}
