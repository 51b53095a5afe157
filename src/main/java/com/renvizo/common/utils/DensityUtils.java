/*
 * Converts dp and sp to pixels. Every method that takes a context accepts null and then falls back
 * to AppUtils' app context; the context-free forms pass null to get the same fallback. The
 * variants differ in rounding: dp2px adds 0.5 and truncates, the Round and Rounded forms use
 * Math.round, dpToPxFloat does not round, and dpToPxSize truncates.
 */
package com.renvizo.common.utils;

import android.content.Context;
import android.util.TypedValue;

/** dp/sp to px conversions; the one-argument forms use the app's display metrics. */
public final class DensityUtils {
    /** A scale set by a view for its own drawing; conversions do not use it. */
    public static float scale = 1f;

    private DensityUtils() {
    }

    private static float density(Context context) {
        Context c = context != null ? context : AppUtils.getContext();
        // Density is read on each call, so a changed configuration is picked up without any
        // caching.
        return c.getResources().getDisplayMetrics().density;
    }

    public static void setScale(float value) {
        scale = value;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values: 10 dp at density 2.625 is 26.25 +
        // 0.5, giving 26. For negative dp the cast truncates toward zero, so -10 dp at 2.0 gives
        // -19.
        return (int) (dp * density(context) + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(float dp) {
        return dp2px(null, dp);
    }

    public static int dp2pxRound(Context context, float dp) {
        // Math.round gives -20 for -10 dp at density 2.0, where dp2px gives -19; positive values
        // match dp2px.
        return Math.round(dp * density(context));
    }

    public static int dp2pxRounded(Context context, float dp) {
        return Math.round(dp * density(context));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(null, dp);
    }

    public static int dpToPxDefault(float dp) {
        return dp2px(null, dp);
    }

    public static int dpToPxGlobal(float dp) {
        return dp2px(null, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        // Unrounded, for drawing at sub-pixel precision.
        return dp * density(context);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPxRounded(Context context, float dp) {
        return Math.round(dp * density(context));
    }

    public static int dpToPxScaled(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPxSize(Context context, float dp) {
        // The int cast truncates, so 0.9 dp at density 1.0 gives 0 here but 1 from dp2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                (context != null ? context : AppUtils.getContext()).getResources().getDisplayMetrics());
    }

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** sp to px, as a float text size. */
    public static float sp(Context context, float sp) {
        Context c = context != null ? context : AppUtils.getContext();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, c.getResources().getDisplayMetrics());
    }

    /** sp to px with the given scaled density. */
    public static int sp2px(float scaledDensity, float sp) {
        // Same half-up rounding as dp2px, but the caller supplies the scaled density, so no
        // context is needed.
        return (int) (sp * scaledDensity + 0.5f);
    }
}
