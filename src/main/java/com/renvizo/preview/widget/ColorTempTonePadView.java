/*
 * Turns touches on a rounded pad into a two-axis value and draws the panel image, a border, a
 * white dot with a soft glow at the touch point, and dashed guides through it. updateTouchPosition
 * keeps the touch inside the rounded shape and stores it as an offset from the centre in
 * touchOffsetX/Y. onDraw places the dot from those offsets, and getSeWen/getSeDiao divide them by
 * half the width and height to get values in -1..1. A touch down enlarges the dot and a touch up
 * shrinks it back, and every accepted touch pushes both values to the holder's layout. setProgress
 * does the reverse mapping, from values to a dot position.
 */
package com.renvizo.preview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.PreviewPanelController.PanelColorListener;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.CameraConfig;

public class ColorTempTonePadView extends View {

    public static final int INITIAL_FLAG = 0;

    public final Paint bitmapPaint;
    public final Paint borderPaint;
    public final Paint dotPaint;
    public final Paint glowPaint;
    public final Paint guidePaint;
    public final int dotRadius;
    public final int glowRadius;
    /**
     * Horizontal offset of the dot from the view centre, in pixels; touch handling, drawing,
     * getSeWen and setProgress all read or write it.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    public final int cornerRadius;
    public final RectF drawRect = new RectF();
    public final Path clipPath = new Path();
    public final Bitmap panelBitmap;
    public ValueAnimator scaleAnimator;
    /**
     * Multiplies dotRadius when drawing; animateScale moves it between 1.0 and 1.15 starting from
     * its current value.
     */
    public float scale = 1.0f;
    /**
     * False while the finger is moving; touch up, cancel and the posted hideGuidesTask are the
     * places that change it back.
     */
    public boolean showGuides = true;
    public final GuideHideTask hideGuidesTask = new GuideHideTask(this, 1);
    public OnChangeListener changeListener;

    public interface OnChangeListener {

    }

    public ColorTempTonePadView(Context context) {
        this(context, null);
    }

    public ColorTempTonePadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dp2px(context, 1.0f));
        borderPaint.setColor(0x4DFFFFFF);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(0x99FFFFFF);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(DensityUtils.dp2px(context, 1.0f));

        float dashLength = DensityUtils.dp2px(context, 3.0f);
        guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
        dotRadius = DensityUtils.dp2px(context, 9.0f);
        // The glow extends 25 dp past the dot's edge, so it is measured from the centre as
        // dotRadius plus that margin.
        glowRadius = dotRadius + DensityUtils.dp2px(context, 25.0f);
        cornerRadius = DensityUtils.dp2px(context, 16.0f);

        panelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.preview_ic_colortemp_panel);
        // The outline provider below gives the view a rounded outline with the same cornerRadius
        // that onDraw uses for its clip path and border.
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
    }

    /**
     * Animates the dot scale over 120 ms, to 1.15 when pressed and back to 1.0 when released.
     */
    public final void animateScale(boolean zoomIn) {
        float targetScale = zoomIn ? 1.15f : 1.0f;
        // Returns early only when already at the target with no animation running; a running
        // animation toward the other target is cancelled and restarted from the current scale, so
        // the dot never jumps.
        if (scale == targetScale && (scaleAnimator == null || !scaleAnimator.isRunning())) {
            return;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        scaleAnimator = ValueAnimator.ofFloat(scale, targetScale);
        scaleAnimator.setDuration(120);
        scaleAnimator.addUpdateListener(new ScaleAnimatorUpdate(this, 1));
        scaleAnimator.start();
    }

    /**
     * Clamps a raw touch to the view rectangle and then to the rounded corners, and stores the
     * result relative to the centre. Example with a 200×100 view and cornerRadius 16: a touch at
     * (0,0) clamps to (16,16) with dx = dy = -16. The squared distance is 512, which is above 256,
     * so the point is pulled onto the corner arc at about (4.69, 4.69). The stored offsets become
     * (-95.31, -45.31).
     */
    public final void updateTouchPosition(float x, float y) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float touchX = Math.max(0f, Math.min(viewWidth, x));
        float touchY = Math.max(0f, Math.min(viewHeight, y));
        if (cornerRadius > 0) {
            // Keep the touch point inside the rounded corners.
            float clampedX = Math.max(cornerRadius, Math.min(viewWidth - cornerRadius, touchX));
            float clampedY = Math.max(cornerRadius, Math.min(viewHeight - cornerRadius, touchY));
            float dx = touchX - clampedX;
            float dy = touchY - clampedY;
            // Only points outside the quarter circle of a corner are moved; along the straight
            // edges dx or dy is zero and the rectangle clamp already holds.
            if (dx * dx + dy * dy > cornerRadius * cornerRadius) {
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                touchX = clampedX + (dx / distance) * cornerRadius;
                touchY = clampedY + (dy / distance) * cornerRadius;
            }
        }
        touchOffsetX = touchX - viewWidth / 2f;
        touchOffsetY = touchY - viewHeight / 2f;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean moved;
        // ACTION_DOWN has no break and falls through into the move handling, so the first touch
        // already moves the dot and reports values.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once the pad has been
                // touched.
                getParent().requestDisallowInterceptTouchEvent(true);
                animateScale(true);
                TouchFeedback.performHaptic(this);
                if (changeListener != null) {
                    // The listener is cast to ColorAdjustHolder to reach its layout's colour
                    // listener, which is told that an adjustment has started.
                    ColorTemperatureAdjustLayout.ColorTempListener listener =
                            ((ColorAdjustHolder) changeListener).layout.colorListener;
                    if (listener != null) {
                        ((PanelColorListener) listener).onAdjustStart();
                    }
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                float previousTouchX = touchOffsetX;
                float previousTouchY = touchOffsetY;
                updateTouchPosition(event.getX(), event.getY());
                // Compares against the offsets from before this event, so a move that clamps to
                // the same spot leaves the guides as they are.
                moved = touchOffsetX != previousTouchX || touchOffsetY != previousTouchY;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    removeCallbacks(hideGuidesTask);
                    showGuides = true;
                    animateScale(false);
                    TouchFeedback.performHaptic(this);
                } else if (moved) {
                    showGuides = false;
                    removeCallbacks(hideGuidesTask);
                    // Each real move pushes hideGuidesTask back by 200 ms, so it runs only once
                    // the finger has paused or stopped.
                    postDelayed(hideGuidesTask, 200);
                }
                invalidate();
                if (changeListener != null) {
                    // Values are recomputed and pushed on every down, move and up event, whether
                    // or not the position changed.
                    float seWen = getSeWen();
                    float seDiao = getSeDiao();
                    ColorExposureAdjustLayout layout = ((ColorAdjustHolder) changeListener).layout;
                    CameraConfig cameraConfig = layout.cameraConfig;
                    if (cameraConfig != null) {
                        // Switches the camera config to colour mode 3 and refreshes the layout's
                        // mode views before the new values go out.
                        cameraConfig.setColorMode(3);
                        layout.updateAutoTint(false);
                    }
                    ColorTemperatureAdjustLayout.ColorTempListener colorListener = layout.colorListener;
                    if (colorListener != null) {
                        ((PanelColorListener) colorListener).onTemperatureChanged(seWen, seDiao, true);
                        ((PanelColorListener) layout.colorListener).onTintChanged(seDiao, seWen, true);
                    }
                    layout.updateTempTintText(seWen, seDiao);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(hideGuidesTask);
                showGuides = true;
                animateScale(false);
                invalidate();
            default:
                break;
        }
        // Always consumes the event, so this view receives the whole gesture.
        return true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rounded outline depends on the view's size, so it is rebuilt whenever the size
        // changes.
        invalidateOutline();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Skips drawing before layout, when there is no area to draw into.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        float width = viewWidth;
        float height = viewHeight;
        drawRect.set(0, 0, width, height);
        clipPath.reset();
        clipPath.addRoundRect(drawRect, cornerRadius, cornerRadius, Path.Direction.CW);

        int saveCount = canvas.save();
        // The bitmap is clipped to the rounded path, and the canvas is restored at once so the
        // border, guides and dot are not clipped.
        canvas.clipPath(clipPath);
        if (panelBitmap != null && !panelBitmap.isRecycled()) {
            canvas.drawBitmap(panelBitmap, null, drawRect, bitmapPaint);
        }
        canvas.restoreToCount(saveCount);

        // Insets the border by half the stroke width so the whole stroke stays inside the view
        // instead of being cut off at the edges.
        float borderInset = borderPaint.getStrokeWidth() / 2f;
        drawRect.set(borderInset, borderInset, width - borderInset, height - borderInset);
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, borderPaint);

        float dotX = width / 2f + touchOffsetX;
        float dotY = height / 2f + touchOffsetY;

        if (showGuides) {
            canvas.drawLine(0f, dotY, width, dotY, guidePaint);
            canvas.drawLine(dotX, 0f, dotX, height, guidePaint);
        }

        // A new gradient is built on each draw because its centre follows the dot, and the shader
        // is cleared afterwards so it does not stay on the paint.
        glowPaint.setShader(new RadialGradient(dotX, dotY, glowRadius, new int[]{
                0x1A000000,
                0x0D000000,
                0x00000000
        }, new float[]{0f, 0.35f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(dotX, dotY, glowRadius, glowPaint);
        glowPaint.setShader(null);

        canvas.drawCircle(dotX, dotY, dotRadius * scale, dotPaint);
    }

    /**
     * Maps values in -1..1 to a dot position, with 0 at the centre. For example, width 200 and
     * progressX 0.5 gives x = 100 + 0.5·100 = 150. Before layout the width is 0, so the work is
     * posted to run after the view has a size.
     */
    public void setProgress(float progressX, float progressY) {
        if (getWidth() == 0) {
            post(new PositionTask(this, progressX, progressY));
        } else {
            float x = getWidth() / 2f + clampUnit(progressX) * getWidth() / 2f;
            float y = getHeight() / 2f + clampUnit(progressY) * getHeight() / 2f;
            updateTouchPosition(x, y);
            invalidate();
        }
    }

    /**
     * Returns the horizontal offset as a fraction of half the width, clamped to -1..1, and 0
     * before layout so there is no division by zero.
     */
    public float getSeWen() {
        if (getWidth() == 0) {
            return 0f;
        }
        return clampUnit(touchOffsetX / (getWidth() / 2f));
    }

    public float getSeDiao() {
        if (getHeight() == 0) {
            return 0f;
        }
        return clampUnit(touchOffsetY / (getHeight() / 2f));
    }

    public static float clampUnit(float value) {
        if (value < -1f) {
            return -1f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }
}
