/*
 * Draws a rounded, anti-aliased stroke whose SweepGradient is reused while the bounds' centre
 * stays put and rotated on every call from the passed time. The caller animates it by calling draw
 * again with a newer timeMs. Clip and scale are applied between a canvas save and restore.
 */
package g6;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

/**
 * Draws the AI viewfinder's glowing frame: a rounded stroke just inside the bounds whose colour
 * gradient turns once every ROTATION_MS.
 */
public final class PointsLongClickListener {
    private static final long ROTATION_MS = 3000L;
    /**
     * The first and last colours are the same, so the sweep has no visible seam where 360 degrees
     * meets 0.
     */
    private static final int[] COLORS = {
            Color.parseColor("#FF7A5CFF"), Color.parseColor("#FF39C6FF"),
            Color.parseColor("#FFFFD15C"), Color.parseColor("#FF7A5CFF")
    };

    public final float strokeWidth;
    public final float cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private Shader shader;
    /**
     * NaN compares unequal to every value, so the cached centre cannot match anything until a
     * shader has been built.
     */
    private float shaderX = Float.NaN;
    private float shaderY = Float.NaN;

    public PointsLongClickListener(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        strokeWidth = 3f * density;
        cornerRadius = 16f * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Draws the frame around BOUNDS, clipped to CLIP, with ALPHA (0–255) and SCALE applied about
     * the centre, at the animation time TIMEMS.
     */
    public void draw(Canvas canvas, RectF bounds, RectF clip, int alpha, float scale, long timeMs) {
        if (alpha <= 0 || bounds.isEmpty()) {
            return;
        }
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // The gradient's centre is fixed when it is created, so a moved centre needs a new shader;
        // an unchanged one is only rotated.
        if (shader == null || cx != shaderX || cy != shaderY) {
            shader = new SweepGradient(cx, cy, COLORS, null);
            shaderX = cx;
            shaderY = cy;
        }
        // Example: timeMs 4500 leaves 1500 of 3000, which gives a 180 degree turn about the
        // centre.
        matrix.setRotate((timeMs % ROTATION_MS) * 360f / ROTATION_MS, cx, cy);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        paint.setAlpha(Math.min(255, alpha));
        // A stroke straddles its path, so pulling the rect in by half the width keeps the whole
        // line inside bounds.
        float inset = strokeWidth / 2f;
        frame.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // Restoring to this count afterwards keeps the clip and scale from affecting later drawing
        // on the same canvas.
        int save = canvas.save();
        canvas.clipRect(clip);
        canvas.scale(scale, scale, cx, cy);
        canvas.drawRoundRect(frame, cornerRadius, cornerRadius, paint);
        canvas.restoreToCount(save);
    }
}
