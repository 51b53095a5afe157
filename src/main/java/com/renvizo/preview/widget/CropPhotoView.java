/*
 * Shows a drawable that can be pinch-zoomed and dragged behind a crop viewport, and tracks the
 * part of the view the image covers. Scale, translation and the sourceWindow rectangle change
 * together: gestures feed applyScale and the pan branches of onTouchEvent, and every change ends
 * in updateImageMatrix. That method clamps the scale, constrains each axis through
 * LogUtils.constrainAxis, rebuilds the matrix and hands a copy of the window to the listener.
 * Nothing works until a drawable, a non-zero size, a viewport from setCropViewport and an initial
 * viewport are all present. Because initializeFit is retried lazily by setters and getters, calls
 * may come in any order. mapToSourceRect inverts the matrix to turn an on-screen rectangle into
 * 0..1 fractions of the drawable.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvizo.common.utils.LogUtils;

/**
 * 可放大、可拖动，并向外提供当前显示矩阵与原图裁切框映射结果。
 */
public final class CropPhotoView extends AppCompatImageView {

    public interface OnSourceWindowChangeListener {
        void onSourceWindowChanged(RectF sourceWindow);
    }

    public final ScaleGestureDetector scaleDetector;
    /**
     * Built as: move the drawable's centre to the origin, scale it, then move it to (translateX,
     * translateY). The translation is therefore where the image centre lands in view coordinates.
     */
    public final Matrix imageMatrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    public final RectF viewport = new RectF();
    public final RectF initialViewport = new RectF();
    /**
     * View-space rectangle that moves and scales in step with the image; drawing is clipped to it
     * and it is reported to the listener.
     */
    public final RectF sourceWindow = new RectF();
    public final RectF displayRect = new RectF();
    public final float touchSlop;
    /**
     * Output buffer for LogUtils.constrainAxis: the constrained translation, then the window's
     * start and end on that axis.
     */
    public final float[] fitValues = new float[3];
    public float scale;
    public float maxScale;
    public float translateX;
    public float translateY;
    /**
     * False until initializeFit succeeds; cleared by a new drawable, a new initial viewport or a
     * size change, and most operations do nothing while it is false.
     */
    public boolean initialized;
    public boolean isDragging;
    public float lastTouchX;
    public float lastTouchY;
    public float lastFocusX;
    public float lastFocusY;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    @Nullable
    public OnSourceWindowChangeListener sourceWindowListener;

    public CropPhotoView(@NonNull Context context) {
        this(context, null);
    }

    public CropPhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropPhotoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                isDragging = true;
                // Returning the initialized flag makes the detector ignore pinches before a fit
                // exists.
                return initialized;
            }

            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                return applyScale(CropPhotoView.this, scaleFactor, focusX, focusY);
            }
        });
        scaleDetector.setQuickScaleEnabled(false);
    }

    /**
     * Scales by the gesture factor and keeps the result within [minimum, max(minimum, maxScale)].
     * Example: minimum 0.5, maxScale 1.5, old scale 1.2 and factor 1.5 give 1.8, which is clamped
     * to 1.5. The window is transformed from the previous focus to the new one, so a pinch whose
     * fingers move also pans.
     */
    public static boolean applyScale(CropPhotoView view, float scaleFactor, float focusX, float focusY) {
        if (!view.initialized || !Float.isFinite(scaleFactor) || scaleFactor <= 0f) {
            return false;
        }
        float oldScale = view.scale;
        float minimumScale = view.getMinimumScale();
        float newScale = Math.max(minimumScale, Math.min(Math.max(minimumScale, view.maxScale), scaleFactor * oldScale));
        view.transformWindow(oldScale, newScale, view.lastFocusX, view.lastFocusY, focusX, focusY);
        view.scale = newScale;
        view.lastFocusX = focusX;
        view.lastFocusY = focusY;
        view.updateImageMatrix();
        return true;
    }

    /**
     * Returns 0 when there is no drawable or viewport yet, which leaves the scale clamps bounded
     * only by maxScale.
     */
    private float getMinimumScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewport.isEmpty()) {
            return 0f;
        }
        return LogUtils.fitScale(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                viewport.width(),
                viewport.height()
        );
    }

    public final void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (!initialized || drawable == null) {
            return;
        }
        float minimumScale = getMinimumScale();
        // The scale can fall out of range after the viewport changes, not only after a gesture. In
        // that case the image and window are rescaled about the viewport centre before the scale
        // is replaced.
        float clampedScale = Math.max(minimumScale, Math.min(Math.max(minimumScale, maxScale), scale));
        if (clampedScale != scale) {
            transformWindow(
                    scale,
                    clampedScale,
                    viewport.centerX(),
                    viewport.centerY(),
                    viewport.centerX(),
                    viewport.centerY()
            );
            scale = clampedScale;
        }

        float imageWidth = drawable.getIntrinsicWidth() * scale;
        // Constrains the horizontal translation and window edges against the viewport; the three
        // results are read back from fitValues just below.
        LogUtils.constrainAxis(
                translateX,
                imageWidth,
                sourceWindow.left,
                sourceWindow.width(),
                viewport.left,
                viewport.right,
                fitValues
        );
        translateX = fitValues[0];
        sourceWindow.left = fitValues[1];
        sourceWindow.right = fitValues[2];

        float imageHeight = drawable.getIntrinsicHeight() * scale;
        LogUtils.constrainAxis(
                translateY,
                imageHeight,
                sourceWindow.top,
                sourceWindow.height(),
                viewport.top,
                viewport.bottom,
                fitValues
        );
        translateY = fitValues[0];
        sourceWindow.top = fitValues[1];
        sourceWindow.bottom = fitValues[2];

        // Rebuilt from scratch on each update, so translateX/Y and scale alone define the
        // transform.
        imageMatrix.reset();
        imageMatrix.postTranslate(
                -drawable.getIntrinsicWidth() * 0.5f,
                -drawable.getIntrinsicHeight() * 0.5f
        );
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(translateX, translateY);
        setImageMatrix(imageMatrix);
        if (sourceWindowListener != null) {
            // The listener gets its own copy, so later updates to sourceWindow do not change the
            // rectangle it received.
            RectF windowCopy = new RectF(sourceWindow);
            sourceWindowListener.onSourceWindowChanged(windowCopy);
        }
        invalidate();
    }

    /**
     * Applies the same scaleAround mapping to the translation and to every window edge, so the
     * image and sourceWindow stay aligned through a scale change.
     */
    public final void transformWindow(
            float oldScale,
            float newScale,
            float oldFocusX,
            float oldFocusY,
            float newFocusX,
            float newFocusY
    ) {
        translateX = LogUtils.scaleAround(translateX, oldScale, newScale, oldFocusX, newFocusX);
        translateY = LogUtils.scaleAround(translateY, oldScale, newScale, oldFocusY, newFocusY);
        sourceWindow.set(
                LogUtils.scaleAround(sourceWindow.left, oldScale, newScale, oldFocusX, newFocusX),
                LogUtils.scaleAround(sourceWindow.top, oldScale, newScale, oldFocusY, newFocusY),
                LogUtils.scaleAround(sourceWindow.right, oldScale, newScale, oldFocusX, newFocusX),
                LogUtils.scaleAround(sourceWindow.bottom, oldScale, newScale, oldFocusY, newFocusY)
        );
    }

    /**
     * Averages pointer coordinates on one axis, skipping excludedIndex; -1 skips none. It returns
     * 0 when no pointer is counted.
     */
    public static float averageCoordinate(@NonNull MotionEvent event, int excludedIndex, boolean xAxis) {
        float total = 0f;
        int count = 0;
        for (int index = 0; index < event.getPointerCount(); index++) {
            if (index == excludedIndex) {
                continue;
            }
            total += xAxis ? event.getX(index) : event.getY(index);
            count++;
        }
        if (count == 0) {
            return 0f;
        }
        return total / count;
    }

    public void setCropViewport(@NonNull RectF cropViewport) {
        if (!isFiniteRect(cropViewport) || cropViewport.isEmpty()) {
            throw new IllegalArgumentException("Crop viewport must be finite and non-empty");
        }
        if (viewport.equals(cropViewport)) {
            return;
        }
        // hasOldSize is true only when a fit already existed and the width or height changes by
        // more than 0.01 px.
        boolean wasInitialized = initialized;
        boolean hasOldSize = initialized && (
                Math.abs(viewport.width() - cropViewport.width()) > 0.01f
                        || Math.abs(viewport.height() - cropViewport.height()) > 0.01f
        );
        viewport.set(cropViewport);
        // This call does nothing if a fit already exists, so the current zoom and position survive
        // a new viewport.
        initializeFit();
        if (!wasInitialized || !initialized || !hasOldSize) {
            return;
        }
        // An existing fit is re-constrained only when the resized viewport is no longer inside the
        // window.
        if (!containsRect(sourceWindow, viewport, 0f)) {
            updateImageMatrix();
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageMatrix == null) {
            // 父类构造期间字段尚未初始化时也会调用此方法。
            return;
        }
        // Clearing the flag makes the fit be recomputed for the new drawable's size.
        initialized = false;
        initializeFit();
    }

    public void setInitialSourceViewport(@NonNull RectF sourceViewport) {
        if (!isFiniteRect(sourceViewport) || sourceViewport.isEmpty()) {
            throw new IllegalArgumentException("Initial source viewport must be finite and non-empty");
        }
        initialViewport.set(sourceViewport);
        // Also resets the window, and clearing initialized makes initializeFit re-centre the image
        // on this rectangle.
        sourceWindow.set(sourceViewport);
        initialized = false;
        initializeFit();
    }

    public void setOnSourceWindowChangeListener(@Nullable OnSourceWindowChangeListener listener) {
        this.sourceWindowListener = listener;
        // The new listener receives the current window at once if one exists, so it does not wait
        // for the next gesture.
        RectF currentWindow = getSourceWindow();
        if (listener != null && currentWindow != null) {
            listener.onSourceWindowChanged(currentWindow);
        }
    }

    @Nullable
    public RectF getSourceWindow() {
        // Running initializeFit first lets a getter complete a setup whose inputs arrived in any
        // order; the result is a copy, or null before a fit.
        initializeFit();
        return initialized && !sourceWindow.isEmpty() ? new RectF(sourceWindow) : null;
    }

    @Nullable
    public RectF getDisplayRect() {
        initializeFit();
        return hasDisplayBounds() ? new RectF(displayRect) : null;
    }

    /**
     * Returns the on-screen rectangle as 0..1 fractions of the drawable, or null when not ready,
     * when the rectangle extends more than 1.5 px past the window or the displayed image, or when
     * the matrix cannot be inverted. Example with a 1000×800 drawable, scale 0.5 and translation
     * (540,400): a visible rectangle (290,200)-(790,600) maps back to (0,0)-(1000,800), which
     * gives (0,0,1,1).
     */
    @Nullable
    public final RectF mapToSourceRect(@NonNull RectF visibleRect) {
        initializeFit();
        Drawable drawable = getDrawable();
        if (!initialized
                || drawable == null
                || !isFiniteRect(visibleRect)
                || visibleRect.isEmpty()
                || !hasDisplayBounds()
                || !containsRect(sourceWindow, visibleRect, 1.5f)
                || !containsRect(displayRect, visibleRect, 1.5f)
                || !imageMatrix.invert(inverseMatrix)) {
            return null;
        }
        RectF mappedDrawableRect = new RectF(visibleRect);
        inverseMatrix.mapRect(mappedDrawableRect);
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        return new RectF(
                Math.max(0f, Math.min(1f, mappedDrawableRect.left / drawableWidth)),
                Math.max(0f, Math.min(1f, mappedDrawableRect.top / drawableHeight)),
                Math.max(0f, Math.min(1f, mappedDrawableRect.right / drawableWidth)),
                Math.max(0f, Math.min(1f, mappedDrawableRect.bottom / drawableHeight))
        );
    }

    public final boolean hasDisplayBounds() {
        Drawable drawable = getDrawable();
        if (!initialized || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        // Side effect: fills displayRect with the drawable's bounds as currently drawn on screen.
        displayRect.set(0f, 0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(displayRect);
        return !displayRect.isEmpty();
    }

    public static boolean isFiniteRect(@NonNull RectF rect) {
        return Float.isFinite(rect.left)
                && Float.isFinite(rect.top)
                && Float.isFinite(rect.right)
                && Float.isFinite(rect.bottom);
    }

    /**
     * The container may be up to tolerancePx smaller on each side. Example: a container left edge
     * of 10.5 still holds a content left edge of 9.5 with a tolerance of 1.5, because 10.5 <= 11.
     */
    public static boolean containsRect(@NonNull RectF container, @NonNull RectF content, float tolerancePx) {
        return container.left <= content.left + tolerancePx
                && container.top <= content.top + tolerancePx
                && container.right >= content.right - tolerancePx
                && container.bottom >= content.bottom - tolerancePx;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The viewport is cleared too, so initializeFit stays blocked until setCropViewport is
        // called for the new size.
        initialized = false;
        viewport.setEmpty();
    }

    public final void initializeFit() {
        Drawable drawable = getDrawable();
        if (initialized
                || drawable == null
                || getWidth() <= 0
                || getHeight() <= 0
                || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0
                || viewport.isEmpty()
                || initialViewport.isEmpty()) {
            return;
        }
        float fitScale = LogUtils.fitScale(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                initialViewport.width(),
                initialViewport.height()
        );
        if (fitScale <= 0f) {
            return;
        }
        scale = fitScale;
        // Allows zooming up to three times the initial fit scale.
        maxScale = fitScale * 3f;
        sourceWindow.set(initialViewport);
        // Places the image centre at the initial viewport's centre, since the translation is where
        // the drawable's midpoint lands.
        translateX = initialViewport.centerX();
        translateY = initialViewport.centerY();
        initialized = true;
        updateImageMatrix();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        // 仅将画面限制在原图裁切框内。
        if (sourceWindow.isEmpty()) {
            return;
        }
        int checkPoint = canvas.save();
        // The clip is undone by restoreToCount, so nothing drawn later on this canvas is limited
        // by it.
        canvas.clipRect(sourceWindow);
        super.onDraw(canvas);
        canvas.restoreToCount(checkPoint);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the pointer and position before the scale detector sees the event, so
                // the pan code after it starts from the touch-down point.
                activePointerId = event.getPointerId(0);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                isDragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    // A second finger starts a focus-based pan measured from the average of all
                    // pointers.
                    lastFocusX = averageCoordinate(event, -1, true);
                    lastFocusY = averageCoordinate(event, -1, false);
                    isDragging = true;
                }
                break;
            default:
                break;
        }

        // The detector handles pinch scaling; it must see every event, including down and up, to
        // track the gesture.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() >= 2) {
                    float focusX = averageCoordinate(event, -1, true);
                    float focusY = averageCoordinate(event, -1, false);
                    // While pinching, onScale has already moved lastFocus to the detector's focus,
                    // so this delta is only the movement that the scale step did not apply.
                    float deltaX = focusX - lastFocusX;
                    float deltaY = focusY - lastFocusY;
                    translateX += deltaX;
                    translateY += deltaY;
                    sourceWindow.offset(deltaX, deltaY);
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                    updateImageMatrix();
                } else if (!scaleDetector.isInProgress()) {
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex >= 0) {
                        float currentX = event.getX(pointerIndex);
                        float currentY = event.getY(pointerIndex);
                        float deltaX = currentX - lastTouchX;
                        float deltaY = currentY - lastTouchY;
                        // The drag flag only decides whether the touch-up counts as a click;
                        // movement below the touch slop still pans the image.
                        if (!isDragging && Math.hypot(deltaX, deltaY) >= touchSlop) {
                            isDragging = true;
                        }
                        translateX += deltaX;
                        translateY += deltaY;
                        sourceWindow.offset(deltaX, deltaY);
                        lastTouchX = currentX;
                        lastTouchY = currentY;
                        updateImageMatrix();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int liftedIndex = event.getActionIndex();
                int remainingIndex = event.findPointerIndex(activePointerId);
                int pointerCount = event.getPointerCount();
                if (pointerCount <= 1) {
                    // With a single pointer left there is nothing to hand over to, so the active
                    // pointer is cleared below.
                    remainingIndex = -1;
                } else if (remainingIndex < 0 || remainingIndex >= pointerCount || remainingIndex == liftedIndex) {
                    // The active pointer is gone; continue with the first pointer that stays down.
                    remainingIndex = -1;
                    for (int index = 0; index < pointerCount; index++) {
                        if (index != liftedIndex) {
                            remainingIndex = index;
                            break;
                        }
                    }
                }
                if (remainingIndex >= 0) {
                    activePointerId = event.getPointerId(remainingIndex);
                    // Resetting the last position to the remaining finger keeps the next
                    // single-finger move from jumping by the distance between the fingers.
                    lastTouchX = event.getX(remainingIndex);
                    lastTouchY = event.getY(remainingIndex);
                } else {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                }
                // The lifting pointer is still in this event, so it is excluded from the new
                // focus.
                lastFocusX = averageCoordinate(event, event.getActionIndex(), true);
                lastFocusY = averageCoordinate(event, event.getActionIndex(), false);
                break;
            }
            case MotionEvent.ACTION_UP:
                // A touch that never passed the touch slop and never pinched counts as a click.
                if (!isDragging) {
                    super.performClick();
                }
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Lets the parent intercept touches again once the gesture ends, whether by up
                    // or by cancel.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
