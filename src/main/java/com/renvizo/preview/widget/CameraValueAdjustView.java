/*
 * Draws a horizontal slider whose handle, a drawable centred at width/2 + offset, moves by
 * dragging or by setProgress. Dragging measures from the touch-down point, clamps the handle
 * inside the view and reports progress in -1..1 with fromUser true. setProgress maps progress back
 * to an offset and reports with fromUser false. A progress set before layout is held in
 * pendingProgress and reapplied in onSizeChanged.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.R;

public class CameraValueAdjustView extends View {

    /**
     * Horizontal distance in pixels of the handle centre from the view centre; 0 is the middle.
     */
    public int offset;
    public Drawable circleDrawable;
    public final int circleHalfWidth;
    public final int circleHalfHeight;
    public boolean drawCircle = true;
    /**
     * The finger x and the offset at ACTION_DOWN; moves are added to startOffset, so the handle
     * does not jump to the finger.
     */
    public int touchDownX;
    public int startOffset;
    public SeekChangeListener seekChangeListener;
    public final int circlePadding;
    public int circleYOffset;
    /** When set, a short tick marks the default (middle) position under the handle. */
    public boolean drawDefaultMark;
    public final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * NaN means no progress is waiting for a width.
     */
    private float pendingProgress = Float.NaN;

    public CameraValueAdjustView(Context context) {
        this(context, null);
    }

    public CameraValueAdjustView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        // The film skin uses a handle with 9 dp half-width and 13 dp half-height; other skins use
        // 10 and 12.
        circleHalfWidth = SkinUtils.isFilmSkinEnabled() ? DensityUtils.dpToPxSize(context, 9)
                : DensityUtils.dpToPxSize(context, 10);
        circleHalfHeight = SkinUtils.isFilmSkinEnabled() ? DensityUtils.dpToPxSize(context, 13)
                : DensityUtils.dpToPxSize(context, 12);

        circlePadding = DensityUtils.dpToPx(context, 0);
        circleYOffset = DensityUtils.dpToPx(context, 3.67f);
        if (SkinUtils.isFilmSkinEnabled()) {
            circleYOffset = DensityUtils.dpToPxSize(context, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && !Float.isNaN(pendingProgress)) {
            setProgress(pendingProgress);
        }
    }

    private Drawable getCircleDrawable() {
        if (circleDrawable == null) {
            if (SkinUtils.isFilmSkinEnabled()) {
                circleDrawable = getResources().getDrawable(R.drawable.preview_ic_func_dot_film);
            } else {
                circleDrawable = getResources().getDrawable(R.drawable.preview_ic_func_dot);
            }
        }
        return circleDrawable;
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (drawDefaultMark) {
            markPaint.setColor(Color.WHITE);
            markPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1.5f));
            float centerX = getWidth() / 2f;
            canvas.drawLine(centerX, getHeight() * 0.2f, centerX, getHeight() * 0.8f, markPaint);
        }
        if (!drawCircle) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();

        final Drawable circleDrawable = getCircleDrawable();
        // Example: width 300 and offset -40 put the handle centre at x 110.
        final int circleCenterX = width / 2 + offset;
        final int circleCenterY = height / 2 + circleYOffset;
        circleDrawable.setBounds(
                circleCenterX - circleHalfWidth,
                circleCenterY - circleHalfHeight,
                circleCenterX + circleHalfWidth,
                circleCenterY + circleHalfHeight);
        circleDrawable.draw(canvas);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the view keeps receiving the whole gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                startOffset = offset;

                Logger2.log("CameraValueAdjustView", "inTouchArea = true", null);

                if (seekChangeListener != null) {
                    seekChangeListener.onSeekStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                offset = (int) (event.getX() - touchDownX) + startOffset;

                float progress = 0;
                // The limit is width/2 - circleHalfWidth - circlePadding. With width 300,
                // half-width 30 px and padding 0, the limit is 120: offset 60 gives progress 0.5,
                // and offset -200 is clamped to -120 with progress -1.
                if (offset < -getWidth() / 2 + circleHalfWidth + circlePadding) {
                    offset = -getWidth() / 2 + circleHalfWidth + circlePadding;
                    progress = -1;
                } else if (offset > getWidth() / 2 - circleHalfWidth - circlePadding) {
                    offset = getWidth() / 2 - circleHalfWidth - circlePadding;
                    progress = 1;
                } else {
                    progress =
                            (float) offset
                                    / (getWidth() / 2.0f - circleHalfWidth - circlePadding);
                }

                if (seekChangeListener != null) {
                    seekChangeListener.onSeekChanged(progress, offset, true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (seekChangeListener != null) {
                    seekChangeListener.onSeekEnd();
                }
                break;
        }
        return true;
    }

    public void setSeekChangeListener(SeekChangeListener seekChangeListener) {
        this.seekChangeListener = seekChangeListener;
    }

    public interface SeekChangeListener {
        /**
         * seek值改变时回调
         *
         * @param progress 刻度站占比
         * @param offset   刻度线偏移值
         * @param fromUser 是否由用户操作导致的
         */
        void onSeekChanged(float progress, int offset, boolean fromUser);

        /**
         * seek开始滑动时回调
         */
        void onSeekStart();

        /** seek结束滑动时回调 */
        default void onSeekEnd() {
        }
    }

    /**
     * 设置刻度线的进度值
     *
     * @param progress -1/0/1,左/中/右
     */
    public void setProgress(float progress) {
        // This is the inverse of the drag mapping. Before layout getWidth() is 0, so the
        // progress is kept and applied again once the size is known.
        pendingProgress = getWidth() == 0 ? progress : Float.NaN;
        // The inverse of the drag mapping: with limit 120, progress 0.5 gives offset 60, and the
        // cast truncates toward zero.
        offset =
                (int)
                        (progress
                                * (getWidth() / 2.0f - circleHalfWidth - circlePadding));
        invalidate();

        // Also fires when onSizeChanged reapplies a pending value, so listeners can receive the
        // same progress twice.
        if (seekChangeListener != null) {
            seekChangeListener.onSeekChanged(progress, offset, false);
        }
    }

    public void setCircleDrawableSrc(int resId) {
        circleDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * Does not invalidate; the change appears on the next redraw.
     */
    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
    }

    public void setDrawDefaultMark(boolean drawDefaultMark) {
        this.drawDefaultMark = drawDefaultMark;
        invalidate();
    }

    /**
     * Only requests a redraw; the flag is not stored.
     */
    public void setAutoMode(boolean autoMode) {
        invalidate();
    }
}
