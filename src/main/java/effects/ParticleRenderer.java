package effects;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The glowing edge of the composition light effect's cutout: a soft white rounded frame around
 * the lit area that shimmers slowly, at the alpha given, and fades out as the fade goes from 0 to 1.
 */
public final class ParticleRenderer {
    private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float glowWidth;

    public ParticleRenderer(Resources resources) {
        float dp = resources.getDisplayMetrics().density;
        radius = 6f * dp;
        glowWidth = 6f * dp;
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(1.5f * dp);
        edgePaint.setColor(0xFFFFFFFF);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(glowWidth);
        glowPaint.setColor(0xFFFFFFFF);
    }

    /** Draws the frame around CLIP (the cutout; GRID is the whole guide area) at ALPHA x (1 - FADE). */
    public void draw(Canvas canvas, RectF clip, RectF grid, int alpha, float fade, long nowMs) {
        float f = Math.max(0f, Math.min(1f, fade));
        float shimmer = 0.85f + 0.15f * (float) Math.sin(nowMs % 1400L / 1400f * 6.2831855f);
        int a = Math.round(Math.max(0, Math.min(255, alpha)) * (1f - f) * shimmer);
        if (a <= 0 || clip.width() <= 0f || clip.height() <= 0f
                || grid.width() <= 0f || grid.height() <= 0f) {
            return;
        }
        glowPaint.setAlpha(a / 4);
        canvas.drawRoundRect(clip, radius, radius, glowPaint);
        edgePaint.setAlpha(a);
        canvas.drawRoundRect(clip, radius, radius, edgePaint);
    }
}
