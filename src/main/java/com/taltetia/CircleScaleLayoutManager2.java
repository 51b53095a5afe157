/*
 * Places items on a circular arc and enlarges the item nearest the center. The constructor fixes
 * the settings: arc type 13, mode 6, a 30-degree interval and a center scale of 1.2. q resolves
 * the radius, a and b turn an item's angle in degrees into two offsets on the arc, p sets the
 * rotation, scale and alpha of each child, and r maps the angle difference to a value chosen by F.
 */
package com.taltetia;

import android.content.Context;
import android.view.View;

/**
 * CircleScaleLayoutManager class
 *
 */
public class CircleScaleLayoutManager2 extends ViewPagerLayoutManager {
    /**
     * speed factor, the distance ratio is its inverse
     */
    public final float z;

    /**
     * value returned by m()
     */
    public final float C;

    /**
     * value returned by l()
     */
    public final float B;

    /**
     * layout type selecting the arc formulas
     */
    public final int D;

    /**
     * reverses the rotation direction
     */
    public final boolean E;

    /**
     * mode used to compute the elevation
     */
    public final int F;

    /**
     * radius of the arc, taken from d when unset
     */
    public int x;

    /**
     * angle interval and visible range
     */
    public int y;

    /**
     * scale of the centered item
     */
    public float A;

    /**
     * Construct method CircleScaleLayoutManager class
     *
     * @param context Context
     */
    public CircleScaleLayoutManager2(Context context) {
        super(context);
        // Each setter step calls assertNotInLayoutOrScroll first, and the step acts only when the
        // value actually changes.
        assertNotInLayoutOrScroll(null);
        if (!r) {
            r = true;
            requestLayout();
        }
        assertNotInLayoutOrScroll(null);
        // Changing u removes all views, and a value that is already -1 leaves them in place.
        if (u != -1) {
            u = -1;
            removeAllViews();
        }
        assertNotInLayoutOrScroll(null);
        if (v != Integer.MAX_VALUE) {
            v = Integer.MAX_VALUE;
            removeAllViews();
        }
        // Integer.MIN_VALUE marks the radius as unset until q runs.
        x = Integer.MIN_VALUE;
        y = 30;
        A = 1.2F;
        z = 0.1F;
        B = 90.0F;
        C = -90.0F;
        D = 13;
        E = false;
        F = 6;
    }

    /**
     * With the default D of 13, this returns x·cos(90°−θ), so for x = 500 and θ = 30 it gives 250.
     * Type 10 gives x·sin(90°−θ) − x, and type 11 gives the negation of that. The int cast
     * truncates toward zero.
     */
    @Override
    public final int a(float itemPosition) {
        int c10 = 10;
        if (D == c10) {
            return (int) (x * (Math.sin(Math.toRadians(90.0F - itemPosition))) - x);
        }
        int c11 = 11;
        if (D == c11) {
            return (int) (x - x * (Math.sin(Math.toRadians(90.0F - itemPosition))));
        }
        return (int) (x * (Math.cos(Math.toRadians(90.0F - itemPosition))));
    }

    /**
     * Types 10 and 11 give x·cos(90°−θ), type 12 gives x·sin(90°−θ) − x, and any other type,
     * including 13, gives x − x·sin(90°−θ). For x = 500 and θ = 30 this is 500 − 433.01, which
     * truncates to 66.
     */
    @Override
    public final int b(float itemPosition) {
        int c10 = 10;
        int c11 = 11;
        if (D == c10 || D == c11) {
            return (int) (x * (Math.cos(Math.toRadians(90.0F - itemPosition))));
        }
        int c12 = 12;
        if (D == c12) {
            return (int) (x * (Math.sin(Math.toRadians(90.0F - itemPosition))) - x);
        }
        return (int) (x - x * (Math.sin(Math.toRadians(90.0F - itemPosition))));
    }

    /**
     * Returns the inverse of z, which is 10 for z = 0.1, and a zero z gives Float.MAX_VALUE
     * instead of a division by zero.
     */
    @Override
    public final float f() {
        return z != 0 ? 1 / z : Float.MAX_VALUE;
    }

    @Override
    public final float l() {
        return B;
    }

    @Override
    public final float m() {
        return C;
    }

    @Override
    public final float o() {
        return y;
    }

    @Override
    public final void p(View child, float itemPositionToCenterDiff) {
        float scale;
        float s5 = 5.0F;
        float s6 = 6.0F;
        float f1f = 1.0F;
        float f2f = 360.0F;
        int c11 = 11;
        int c12 = 12;
        float absDiff;
        float tmpAbsDis;
        float alpha;
        float f05 = 0.5F;
        // Types 11 and 12 rotate the child itself, by diff when E is set and by 360 − diff
        // otherwise. In both cases the absDiff expression then reduces to |diff|.
        if (D == c11 || D == c12) {
            if (E) {
                child.setRotation(itemPositionToCenterDiff);
                // Inside ±y, scale = A − (A−1)·|diff|/y. With y = 30 and A = 1.2, a diff of 0
                // gives 1.2 and a diff of 15 gives 1.1.
                if (itemPositionToCenterDiff < y && itemPositionToCenterDiff > -y) {
                    absDiff = Math.abs(Math.abs(child.getRotation() - y) - y);
                    scale = A + (A - f1f) / (-y) * absDiff;
                    alpha = f1f;
                } else {
                    scale = f1f;
                    alpha = f1f;
                }
            } else {
                child.setRotation(f2f - itemPositionToCenterDiff);
                if (itemPositionToCenterDiff < y && itemPositionToCenterDiff > -y) {
                    absDiff = Math.abs(Math.abs(f2f - child.getRotation() - y) - y);
                    scale = A + (A - f1f) / (-y) * absDiff;
                    alpha = f1f;
                } else {
                    scale = f1f;
                    alpha = f1f;
                }
            }

        } else {
            if (E) {
                if (itemPositionToCenterDiff < y && itemPositionToCenterDiff > -y) {
                    absDiff = Math.abs(Math.abs(f2f - child.getRotation() - y) - y);
                    scale = A + (A - f1f) / (-y) * absDiff;
                    alpha = f1f;
                } else {
                    scale = f1f;
                    alpha = f1f;
                }
            } else {
                // For the other types without E, the scale follows the same linear formula, and
                // alpha becomes scale/A·5/6. A diff of 0 gives an alpha of about 0.83, and a diff
                // of 15 gives about 0.76.
                if (itemPositionToCenterDiff < y && itemPositionToCenterDiff > -y) {
                    absDiff = Math.abs(itemPositionToCenterDiff - y);
                    tmpAbsDis = Math.abs(f1f * absDiff - y);
                    float tmpScale1 = (A - f1f) / (-y);
                    scale = A + tmpScale1 * tmpAbsDis;
                    alpha = scale / A * s5 / s6;
                } else {
                    scale = f1f;
                    alpha = f05;
                }
            }
        }
        // The same value on both axes keeps the item's proportions.
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(alpha);
    }

    @Override
    public final void q() {
        // Any value other than Integer.MIN_VALUE is kept as set, including zero or a negative
        // radius.
        x = (x == Integer.MIN_VALUE) ? d : x;
    }

    /**
     * Mode 4 gives (540 − diff)/72, mode 5 gives its negation, and any other mode, including the
     * default 6, gives (360 − |diff|)/72. A diff of 30 gives about 4.58, and the largest value is
     * 5, reached at a diff of 0.
     */
    @Override
    public final float r(View child, float itemPositionToCenterDiff) {
        int c4 = 4;
        float tc540 = 540.0F;
        float tc360 = 360.0F;
        float tc72 = 72.0F;
        int c5 = 5;
        if (F == c4) {
            return (tc540 - itemPositionToCenterDiff) / tc72;
        }
        if (F == c5) {
            return (itemPositionToCenterDiff - tc540) / tc72;
        }
        return (tc360 - Math.abs(itemPositionToCenterDiff)) / tc72;
    }
}
