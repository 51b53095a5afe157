/*
 * Draws a half-transparent dark overlay with a clear, white-bordered rounded window in its centre,
 * and the window's size follows the scale field. setCameraView registers a pinch listener on the
 * camera view. Each pinch changes the scale, clamps it, notifies the ScaleChangedListener and
 * passes the scale to the camera grid through setGridScale2. setScale and setVisibility also pass
 * the scale to the grid, or 1.0 when the view is hidden. cameraView must be set before any
 * setVisibility call, or before setScale while the view is visible.
 */
package com.renvizo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.Logger2;

import listener.ScaleChangedListener;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;

public class SmallWindowView extends View {
    /**
     * Fraction of the view's width and height that the clear window covers; the pinch path keeps
     * it between 0.17 and 0.995.
     */
    public float scale = 0.657f;
    public ScaleChangedListener scaleChangedListener;
    public int minCornerRadius;
    public int maxCornerRadius;
    public int cornerRadius;
    public CameraView cameraView;
    public Paint borderPaint;
    public Paint clearPaint;

    public final RectF fullRect = new RectF();
    public final RectF maskRect = new RectF();
    public final PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);


    public SmallWindowView(Context context) {
        super(context);
        init();
    }

    public SmallWindowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        // 初始化 Paint
        clearPaint = new Paint(); // 初始化清除模式画笔
        clearPaint.setColor(Color.TRANSPARENT); // 设置透明颜色
        clearPaint.setStyle(Paint.Style.STROKE); // 设置为空心样式
        clearPaint.setAntiAlias(true); // 抗锯齿
        clearPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));

        borderPaint = new Paint(); // 初始化画笔
        borderPaint.setColor(Color.WHITE); // 设置边框颜色
        borderPaint.setStyle(Paint.Style.STROKE); // 设置为空心样式
        borderPaint.setAntiAlias(true); // 抗锯齿
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1)); // 设置边框宽度

        // With film skin the maximum radius is converted with dpToPxRounded and is 6dp rather than
        // 12dp; the minimum is 4dp in both cases.
        if (SkinUtils.isFilmSkinEnabled()) {
            minCornerRadius = DensityUtils.dpToPx(getContext(), 4);
            maxCornerRadius = DensityUtils.dpToPxRounded(getContext(), 6);
        } else {
            minCornerRadius = DensityUtils.dpToPx(getContext(), 4);
            maxCornerRadius = DensityUtils.dpToPx(getContext(), 12);
        }
        cornerRadius = DensityUtils.dpToPx(getContext(), 8);
        cornerRadius = DensityUtils.dpToPx(getContext(), 30);

        // 动态计算圆角半径
        cornerRadius = (int) (minCornerRadius + (maxCornerRadius - minCornerRadius) * scale);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The offscreen layer makes the CLEAR fill below erase only inside this layer, which is
        // then composited over whatever lies beneath the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);

        // The radius grows linearly with scale. With min 4px, max 12px and scale 0.657 it is 4 + 8
        // × 0.657 = 9.256, truncated to 9.
        cornerRadius = (int) (minCornerRadius + (maxCornerRadius - minCornerRadius) * scale);

        // The window is centred. For a width of 1000 and scale 0.657 the offset is 1000 × 0.343 /
        // 2 = 171.5, so the window spans 171.5 to 828.5.
        float offsetX = getWidth() * (1 - scale) / 2;
        float offsetY = getHeight() * (1 - scale) / 2;

        fullRect.set(0, 0, getWidth(), getHeight());
        maskRect.set(offsetX, offsetY, getWidth() - offsetX, getHeight() - offsetY);

        // The border is drawn before the clear fill, so the fill erases the inner half of the
        // stroke and only its outer half stays visible over the dark area.
        canvas.drawARGB(128, 0, 0, 0);
        canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, borderPaint);
        // The xfermode applies only to this fill and is removed afterwards, but the style stays
        // FILL for later frames.
        clearPaint.setXfermode(clearXfermode);
        clearPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, clearPaint);
        clearPaint.setXfermode(null);

        canvas.restoreToCount(saveCount);
    }

    public void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;


        cameraView.getPinchGestureFinder2().setScaleChangedListener(new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public final boolean onScale(@NonNull ScaleGestureDetector detector) {
                // Adds factor − 1 to scale, so a factor of 1.1 raises it by 0.1 and 0.9 lowers it
                // by 0.1. The clamp then keeps the result within 0.17 to 0.995.
                scale -= 1 - detector.getScaleFactor();
                if (scale >= 0.995f) {
                    scale = 0.995f;
                } else if (scale < 0.17f) {
                    scale = 0.17f;
                }

                if (scaleChangedListener != null) {
                    scaleChangedListener.onScaleChanged(scale);
                }

                Logger2.debug("SmallWindowView", "mScale = " + scale);
                invalidate();
                SmallWindowView.this.cameraView.setGridScale2(scale);
                return true;
            }

            @Override
            public final boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
                return super.onScaleBegin(detector);
            }

            @Override
            public final void onScaleEnd(@NonNull ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                // Fires once when the gesture ends and passes the final clamped scale.
                if (scaleChangedListener != null) {
                    scaleChangedListener.onScaleDismissed(scale);
                }
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        // Unlike the pinch path, this does not clamp the value. The grid receives the scale only
        // while the view is visible, because a hidden view keeps the grid at 1.0.
        this.scale = scale;
        invalidate();
        if (getVisibility() == VISIBLE) {
            cameraView.setGridScale2(scale);
        }
    }

    public void setScaleChangedListener(ScaleChangedListener listener) {
        this.scaleChangedListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the view restores the current scale on the grid, and hiding it resets the grid
        // to the full scale 1.0.
        if (visibility == View.VISIBLE) {
            cameraView.setGridScale2(scale);
        } else {
            cameraView.setGridScale2(1.0f);
        }
    }
}
