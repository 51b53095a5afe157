/*
 * Draws two gradient tracks with white thumbs and turns touches into values. A touch picks its row
 * by the half of the view it lands in, its x is mapped onto -1..1, and both values go to the
 * SeekListener. setColorMode only changes how the tracks draw, while a drag sets mode 3 here as
 * well. Setters from code clamp and redraw but do not call the listener.
 */
package com.renvizo.preview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The two white-balance sliders of the colour temperature panel: colour temperature (se wen,
 * blue to amber) on top, tint (se diao, green to magenta) below, each -1..1 with 0 in the middle.
 * Dragging either one switches the panel to manual (colour mode 3).
 */
public class ColorValueAdjustView extends View {
    /** Told of slider moves, with both current values. */
    public interface SeekListener {
        void onSeekChanged(float seWen, float seDiao, boolean fromUser);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float seWen;
    private float seDiao;
    private int colorMode;
    /**
     * -1 while no drag is active; otherwise the row (0 temperature, 1 tint) chosen at ACTION_DOWN,
     * kept until the finger lifts or the gesture is cancelled.
     */
    private int dragging = -1;
    private SeekListener seekListener;

    public ColorValueAdjustView(Context context) {
        this(context, null);
    }

    public ColorValueAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The thumb radius is also the inset of both track ends and the unit of the preferred
        // height.
        thumbRadius = 8 * density;
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setSeekListener(SeekListener listener) {
        this.seekListener = listener;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        invalidate();
    }

    public float getSeWenProgress() {
        return seWen;
    }

    public float getSenDiaoProgress() {
        return seDiao;
    }

    public void setSeWenProgress(float progress) {
        seWen = clamp(progress);
        invalidate();
    }

    public void setSeDiaoProgress(float progress) {
        seDiao = clamp(progress);
        invalidate();
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    private float rowY(int row) {
        // Rows sit at 30% and 70% of the height, and touches split at 50%, so each row owns its
        // half of the view.
        return getHeight() * (row == 0 ? 0.3f : 0.7f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Eight thumb radii (64dp) is the preferred height; resolveSize lets an exact or smaller
        // parent limit it.
        int height = (int) (thumbRadius * 8);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        float[] values = {seWen, seDiao};
        int[][] colors = {{0xFF4F8DFF, 0xFFFFB347}, {0xFF4CD964, 0xFFE040FB}};
        for (int row = 0; row < 2; row++) {
            float y = rowY(row);
            trackPaint.setShader(new LinearGradient(left, y, right, y, colors[row][0], colors[row][1], Shader.TileMode.CLAMP));
            // Tracks are faded to alpha 110 in auto mode 0 and drawn at full alpha in every other
            // mode.
            trackPaint.setAlpha(colorMode == 0 ? 110 : 255);
            canvas.drawLine(left, y, right, y, trackPaint);
            // The value maps linearly onto the track: on a 216px-wide view with an 8px thumb
            // radius, value 0 gives x = 8 + 0.5 * 200 = 108, the centre.
            float x = left + (values[row] + 1f) / 2f * (right - left);
            canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = thumbRadius;
        // The track length is floored at 1, so a view narrower than two thumbs never divides by
        // zero or by a negative length.
        float width = Math.max(1f, getWidth() - 2 * thumbRadius);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = event.getY() < getHeight() / 2f ? 0 : 1;
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point sets the value at once
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) {
                    return false;
                }
                // This is the inverse of the drawing mapping: x at the left track end gives -1 and
                // x at the right end gives 1; points beyond the ends clamp.
                float value = clamp((event.getX() - left) / width * 2f - 1f);
                if (dragging == 0) {
                    seWen = value;
                } else {
                    seDiao = value;
                }
                // A drag sets manual mode here, so the tracks redraw at full alpha at once.
                colorMode = 3;
                invalidate();
                if (seekListener != null) {
                    // Both current values are passed, not only the one that moved.
                    seekListener.onSeekChanged(seWen, seDiao, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
