/*
 * Draws a crop frame of fixed aspect ratio over an image area and lets the user move or resize it
 * by touch; the frame is dimmed around, gridded into thirds and marked at its corners and edge
 * midpoints. Size, aspect-ratio and viewport changes all go through resetCropFrame, which fits the
 * largest centred frame and records the width that later scales the decorations. A touch down
 * picks a handle by distance; frame drags are computed in updateFrameFromDrag from the frame saved
 * when the gesture started, while touches inside the source window but off the frame are copied to
 * the image gesture target. Every frame change redraws, refreshes system gesture exclusion rects
 * and hands a copy of the rect to the listener.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.preview.R;

import java.util.ArrayList;
import java.util.List;

public final class AspectRatioCropOverlayView extends View {
    private static final String TAG = "CropFrameGesture";

    /**
     * Handle codes chosen on touch down: corners are the even values 2 to 8 and edge midpoints the
     * odd values 3 to 9. HANDLE_BODY means the touch landed on an edge line away from any handle
     * and moves the whole frame. The same codes are passed to handleX and handleY of CropFrame to
     * get the point the touch offset is measured from.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_BODY = 1;
    private static final int HANDLE_TOP_LEFT = 2;
    private static final int HANDLE_TOP_RIGHT = 4;
    private static final int HANDLE_BOTTOM_RIGHT = 6;
    private static final int HANDLE_BOTTOM_LEFT = 8;
    private static final int HANDLE_TOP = 3;
    private static final int HANDLE_RIGHT = 5;
    private static final int HANDLE_BOTTOM = 7;
    private static final int HANDLE_LEFT = 9;

    /**
     * Decided once on ACTION_DOWN and kept until UP or CANCEL, so a gesture never switches between
     * dragging the frame and forwarding to the image.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_CROP_FRAME = 1;
    private static final int TOUCH_IMAGE = 2;

    public interface OnCropFrameChangeListener {
        void onCropFrameChanged(@NonNull RectF frame);
    }

    public final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path gridPath = new Path();
    public final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * cornerTouchSlop is the upper bound and edgeTouchSlop the lower bound of the handle
     * acquisition range; edgeTouchSlop is also the hit distance for body drags on an edge line,
     * and touchSlop is how far a pointer must travel before a drag changes the frame.
     */
    public final float cornerRadius;
    public final float cornerTouchSlop;
    public final float edgeTouchSlop;
    public final float touchSlop;
    /**
     * Width over height; setAspectRatio accepts only finite positive values.
     */
    public float aspectRatio = 4f / 3f;

    /**
     * While empty, resetCropFrame fits the frame into the whole view instead.
     */
    public final RectF defaultViewport = new RectF();
    public CropFrame cropFrame = new CropFrame(0f, 0f, 0f, 0f);
    /**
     * Drags are computed from this snapshot plus the total pointer travel, not step by step. The
     * code here always replaces cropFrame with a new object rather than changing it, so keeping
     * the reference keeps the starting state.
     */
    public CropFrame gestureStartFrame = cropFrame;
    /**
     * Frame at ACTION_DOWN, kept across pointer hand-offs; a cancelled drag restores it.
     */
    private CropFrame gestureOriginFrame = cropFrame;

    public int activeHandle = HANDLE_NONE;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Pointer position when the drag started or was handed to another pointer.
     */
    public float downX;
    public float downY;
    /**
     * Distance from the touch to the grabbed handle's point, subtracted on every move so the
     * handle does not jump under the finger.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    public boolean touchMoved;
    /**
     * Region where the image is shown; it clips the dimming, routes touches to the image target
     * and bounds body moves. Only meaningful while hasSourceWindow is true.
     */
    public final RectF sourceWindow = new RectF();
    public boolean hasSourceWindow;

    @Nullable
    public OnCropFrameChangeListener cropFrameListener;

    @Nullable
    public View imageGestureTarget;

    public int touchMode = TOUCH_NONE;

    /**
     * Frame width right after the last reset; zero until the first reset, in which case
     * decorations are drawn at full size.
     */
    public float referenceFrameWidth;

    /**
     * Minimum frame height while resizing; the matching minimum width is this times the aspect
     * ratio.
     */
    public final float minCropExtent = getResources().getDimension(R.dimen.common_50dp);

    /**
     * Full-size lengths of the corner arms and edge ticks, multiplied by the visual scale when
     * drawn.
     */
    public final float cornerHorizontalLength =
            getResources().getDimension(R.dimen.common_68dp);
    public final float cornerVerticalLength =
            getResources().getDimension(R.dimen.common_38dp);
    public final float edgeTickHorizontalLength =
            getResources().getDimension(R.dimen.common_44dp);
    public final float edgeTickVerticalLength =
            getResources().getDimension(R.dimen.common_24dp);

    public AspectRatioCropOverlayView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The frame stays zero-sized until the first layout, when onSizeChanged resets it.
     */
    public AspectRatioCropOverlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        cornerRadius = getResources().getDimension(R.dimen.common_2dp);
        cornerTouchSlop = getResources().getDimension(R.dimen.common_22dp);
        edgeTouchSlop = getResources().getDimension(R.dimen.common_8dp);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        dimPaint.setColor(ContextCompat.getColor(context, R.color.common_black_60));
        dimPaint.setStyle(Paint.Style.FILL);

        setupPaint(framePaint,
                ContextCompat.getColor(context, R.color.common_white),
                R.dimen.common_1dp,
                Paint.Cap.BUTT);
        setupPaint(gridPaint,
                ContextCompat.getColor(context, R.color.common_white_30),
                R.dimen.common_0_5dp,
                Paint.Cap.BUTT);
        setupPaint(cornerPaint,
                ContextCompat.getColor(context, R.color.common_white),
                R.dimen.common_2dp,
                Paint.Cap.ROUND);
    }

    /**
     * An invalid ratio is ignored and the old one kept; a valid one resets the frame, discarding
     * any user changes.
     */
    public void setAspectRatio(float aspectRatio) {
        if (!Float.isFinite(aspectRatio) || aspectRatio <= 0f) {
            return;
        }
        this.aspectRatio = aspectRatio;
        resetCropFrame();
    }

    /** Sets the viewport the initial frame is fitted into and resets the frame; it must be finite and non-empty. */
    public void setDefaultFrameViewport(@NonNull RectF viewport) {
        if (!isFiniteRect(viewport) || viewport.isEmpty()) {
            throw new IllegalArgumentException("Default frame viewport must be finite and non-empty");
        }
        // Copies the values, so later changes to the caller's rect do not move the viewport.
        defaultViewport.set(viewport);
        resetCropFrame();
    }

    /**
     * A non-empty frame only exists after the first reset, so a listener set earlier gets its
     * first callback from resetCropFrame instead.
     */
    public void setOnCropFrameChangeListener(@Nullable OnCropFrameChangeListener listener) {
        cropFrameListener = listener;
        if (cropFrame.width() > 0f && cropFrame.height() > 0f) {
            notifyCropFrameChanged();
        }
    }

    /**
     * Only the view itself is rejected; null turns forwarding off.
     */
    public void setImageGestureTarget(@Nullable View target) {
        if (target == this) {
            throw new IllegalArgumentException("Crop overlay cannot proxy events to itself");
        }
        imageGestureTarget = target;
    }

    /**
     * Null, non-finite or empty input clears the window, which turns off dimming, image forwarding
     * and window bounds for body moves.
     */
    public void setSourceWindow(@Nullable RectF sourceWindow) {
        hasSourceWindow = sourceWindow != null
                && isFiniteRect(sourceWindow)
                && !sourceWindow.isEmpty();
        if (hasSourceWindow) {
            this.sourceWindow.set(sourceWindow);
        } else {
            this.sourceWindow.setEmpty();
        }
        invalidate();
    }

    /**
     * Rejects NaN or infinity in any coordinate; it does not check that left is below right or top
     * below bottom.
     */
    public static boolean isFiniteRect(@NonNull RectF rect) {
        return Float.isFinite(rect.left)
                && Float.isFinite(rect.top)
                && Float.isFinite(rect.right)
                && Float.isFinite(rect.bottom);
    }

    /** Shrinks decorations once the frame is narrower than it was after the last reset. */
    private float getFrameVisualScale() {
        // Example: reference width 900 and current width 450 give 0.5; a frame wider than the
        // reference is capped at 1, so decorations shrink but never grow.
        return referenceFrameWidth > 0f
                ? Math.min(1f, cropFrame.width() / referenceFrameWidth)
                : 1f;
    }

    /**
     * Every paint set up here strokes; only dimPaint fills.
     */
    public final void setupPaint(@NonNull Paint paint,
                           @ColorInt int color,
                           @DimenRes int width,
                           @NonNull Paint.Cap strokeCap) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(strokeCap);
        paint.setStrokeWidth(getResources().getDimension(width));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change refits the frame, so user edits are lost on relayout.
        resetCropFrame();
    }

    /** Fits the largest frame of the current aspect ratio into the viewport, centred. */
    public final void resetCropFrame() {
        // Nothing can be fitted before layout; onSizeChanged runs this again once the view has a
        // size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        RectF viewport = defaultViewport.isEmpty()
                ? new RectF(0f, 0f, getWidth(), getHeight())
                : new RectF(defaultViewport);
        float maxWidth = viewport.width();
        float maxHeight = viewport.height();
        float ratio = Float.isFinite(aspectRatio) && aspectRatio > 0f ? aspectRatio : 1f;
        // Width is the smaller of the viewport width and the width that the full height allows.
        // Example: 1080x1920 at 4/3 gives width min(1080, 2560) = 1080, height 810 and offsetY
        // round(555) = 555; 2000x900 gives width 1200, height 900 and offsetX 400.
        float width = Math.min(maxWidth, maxHeight * ratio);
        float height = width / ratio;
        // Offsets are rounded to whole pixels, and the clamp keeps them within the spare space of
        // the viewport.
        float offsetX = CropFrame.clamp(Math.round((maxWidth - width) * 0.5f), 0f, maxWidth - width);
        float offsetY = CropFrame.clamp(Math.round((maxHeight - height) * 0.5f), 0f, maxHeight - height);
        cropFrame = new CropFrame(
                viewport.left + offsetX,
                viewport.top + offsetY,
                viewport.left + (width + offsetX),
                viewport.top + (height + offsetY));
        // Later decoration scaling is measured against this freshly fitted width.
        referenceFrameWidth = cropFrame.width();
        invalidate();
        // A reset always notifies, even when the frame did not change.
        notifyCropFrameChanged();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Dimming is drawn only where the source window overlaps the view, and nothing is dimmed
        // when the overlap is empty.
        if (hasSourceWindow) {
            float left = Math.max(0f, sourceWindow.left);
            float top = Math.max(0f, sourceWindow.top);
            float right = Math.min(getWidth(), sourceWindow.right);
            float bottom = Math.min(getHeight(), sourceWindow.bottom);
            if (left < right && top < bottom) {
                CropFrame visualFrame = cropFrame;
                float frameStrokeWidth = framePaint.getStrokeWidth();
                float visualScale = referenceFrameWidth > 0f
                        ? Math.min(1f, visualFrame.width() / referenceFrameWidth)
                        : 1f;
                frameStrokeWidth = Math.max(0f, frameStrokeWidth)
                        * Math.round(visualScale * 2f);
                float dimFrameWidth = CropFrame.clamp(
                        visualFrame.height() - frameStrokeWidth,
                        0f,
                        visualFrame.height());
                float frameCenterY = cropFrame.centerY();
                float dimFrameHalfHeight = dimFrameWidth * 0.5f;
                float dimFrameTop = frameCenterY - dimFrameHalfHeight;
                float dimFrameBottom = cropFrame.centerY() + dimFrameHalfHeight;
                // Four rects fill the clip area around the frame, leaving open the band between
                // the frame's left and right and between dimFrameTop and dimFrameBottom. Restoring
                // the canvas drops the clip before the grid and frame are drawn.
                int saveCount = canvas.save();
                canvas.clipRect(left, top, right, bottom);
                canvas.drawRect(0f, 0f, getWidth(), dimFrameTop, dimPaint);
                canvas.drawRect(0f, dimFrameBottom, getWidth(), getHeight(), dimPaint);
                canvas.drawRect(0f, dimFrameTop, cropFrame.left, dimFrameBottom, dimPaint);
                canvas.drawRect(cropFrame.right, dimFrameTop, getWidth(), dimFrameBottom, dimPaint);
                canvas.restoreToCount(saveCount);
            }
        }

        // The grid rect is inset from the frame by small fixed fractions of its width and height,
        // then split into three equal columns and rows.
        float gridLeft = cropFrame.left + cropFrame.width() * 0.007246277f;
        float gridTop = cropFrame.top + cropFrame.height() * 0.0071492908f;
        float gridRight = cropFrame.right - cropFrame.width() * 0.0072465423f;
        float gridBottom = cropFrame.bottom - cropFrame.height() * 0.0009156028f;
        float gridCellWidth = (gridRight - gridLeft) / 3f;
        float gridCellHeight = (gridBottom - gridTop) / 3f;
        float visualScale = getFrameVisualScale();
        float scaledCornerRadius = cornerRadius * visualScale;
        // Clears the reused path on each draw so no new Path is allocated.
        gridPath.rewind();
        gridPath.addRoundRect(
                gridLeft, gridTop, gridRight, gridBottom,
                scaledCornerRadius, scaledCornerRadius, Path.Direction.CW);
        gridPath.moveTo(gridLeft + gridCellWidth, gridTop);
        gridPath.lineTo(gridLeft + gridCellWidth, gridBottom);
        gridPath.moveTo(gridLeft + gridCellWidth * 2f, gridTop);
        gridPath.lineTo(gridLeft + gridCellWidth * 2f, gridBottom);
        gridPath.moveTo(gridLeft, gridTop + gridCellHeight);
        gridPath.lineTo(gridRight, gridTop + gridCellHeight);
        gridPath.moveTo(gridLeft, gridTop + gridCellHeight * 2f);
        gridPath.lineTo(gridRight, gridTop + gridCellHeight * 2f);
        canvas.drawPath(gridPath, gridPaint);

        // Insets by half the stroke so the whole line falls inside the frame bounds.
        float frameInset = framePaint.getStrokeWidth() * 0.5f;
        float frameCornerScale = getFrameVisualScale();
        canvas.drawRoundRect(
                cropFrame.left + frameInset,
                cropFrame.top + frameInset,
                cropFrame.right - frameInset,
                cropFrame.bottom - frameInset,
                cornerRadius * frameCornerScale,
                cornerRadius * frameCornerScale,
                framePaint);

        // Corner arms and edge ticks shrink with the frame; at a scale of 0.5 each arm is half its
        // full length.
        float acquisitionScale = getFrameVisualScale();
        float currentCornerHorizontalLength = cornerHorizontalLength * acquisitionScale;
        float currentCornerVerticalLength = cornerVerticalLength * acquisitionScale;
        float currentEdgeTickHorizontalHalfLength = edgeTickHorizontalLength * acquisitionScale * 0.5f;
        float currentEdgeTickVerticalHalfLength = edgeTickVerticalLength * acquisitionScale * 0.5f;
        // Half-stroke inset keeps the round caps of the marks inside the frame.
        float cornerMarkHalfStroke = cornerPaint.getStrokeWidth() * 0.5f;
        float left = cropFrame.left + cornerMarkHalfStroke;
        float top = cropFrame.top + cornerMarkHalfStroke;
        float right = cropFrame.right - cornerMarkHalfStroke;
        float bottom = cropFrame.bottom - cornerMarkHalfStroke;
        // Each corner gets a horizontal and a vertical arm starting at the inset corner point.
        canvas.drawLine(left, top, left + currentCornerHorizontalLength, top, cornerPaint);
        canvas.drawLine(left, top, left, top + currentCornerVerticalLength, cornerPaint);
        canvas.drawLine(right - currentCornerHorizontalLength, top, right, top, cornerPaint);
        canvas.drawLine(right, top, right, top + currentCornerVerticalLength, cornerPaint);
        canvas.drawLine(left, bottom, left + currentCornerHorizontalLength, bottom, cornerPaint);
        canvas.drawLine(left, bottom - currentCornerVerticalLength, left, bottom, cornerPaint);
        canvas.drawLine(right - currentCornerHorizontalLength, bottom, right, bottom, cornerPaint);
        canvas.drawLine(right, bottom - currentCornerVerticalLength, right, bottom, cornerPaint);
        // Edge ticks are centred on the midpoint of each inset edge.
        canvas.drawLine(
                cropFrame.centerX() - currentEdgeTickHorizontalHalfLength,
                top,
                cropFrame.centerX() + currentEdgeTickHorizontalHalfLength,
                top,
                cornerPaint);
        canvas.drawLine(
                cropFrame.centerX() - currentEdgeTickHorizontalHalfLength,
                bottom,
                cropFrame.centerX() + currentEdgeTickHorizontalHalfLength,
                bottom,
                cornerPaint);
        canvas.drawLine(
                left,
                cropFrame.centerY() - currentEdgeTickVerticalHalfLength,
                left,
                cropFrame.centerY() + currentEdgeTickVerticalHalfLength,
                cornerPaint);
        canvas.drawLine(
                right,
                cropFrame.centerY() - currentEdgeTickVerticalHalfLength,
                right,
                cropFrame.centerY() + currentEdgeTickVerticalHalfLength,
                cornerPaint);
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Every branch returns true, so the view keeps each gesture that starts on it, even one
        // that hits neither frame nor image.
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                float eventDownX = event.getX(), eventDownY = event.getY();
                int handle = HANDLE_NONE;
                // Corners are tested before edge midpoints and the first match wins, so on a small
                // frame, where ranges overlap, the corner handles take precedence.
                if (isNearPoint(eventDownX, eventDownY, cropFrame.left, cropFrame.top)) {
                    handle = HANDLE_TOP_LEFT;
                } else if (isNearPoint(eventDownX, eventDownY, cropFrame.right, cropFrame.top)) {
                    handle = HANDLE_TOP_RIGHT;
                } else if (isNearPoint(eventDownX, eventDownY, cropFrame.right, cropFrame.bottom)) {
                    handle = HANDLE_BOTTOM_RIGHT;
                } else if (isNearPoint(eventDownX, eventDownY, cropFrame.left, cropFrame.bottom)) {
                    handle = HANDLE_BOTTOM_LEFT;
                } else if (isNearPoint(eventDownX, eventDownY, cropFrame.centerX(), cropFrame.top)) {
                    handle = HANDLE_TOP;
                } else if (isNearPoint(eventDownX, eventDownY, cropFrame.right, cropFrame.centerY())) {
                    handle = HANDLE_RIGHT;
                } else if (isNearPoint(eventDownX, eventDownY, cropFrame.centerX(), cropFrame.bottom)) {
                    handle = HANDLE_BOTTOM;
                } else if (isNearPoint(eventDownX, eventDownY, cropFrame.left, cropFrame.centerY())) {
                    handle = HANDLE_LEFT;
                } else {
                    // A touch within edgeTouchSlop of an edge line, inside that edge's span, drags
                    // the whole frame; a touch in the frame's interior is not a frame hit.
                    boolean withinHorizontalSpan =
                            eventDownX >= cropFrame.left && eventDownX <= cropFrame.right;
                    boolean nearTopOrBottomEdge = withinHorizontalSpan
                            && (Math.abs(eventDownY - cropFrame.top) <= edgeTouchSlop
                            || Math.abs(eventDownY - cropFrame.bottom) <= edgeTouchSlop);
                    boolean withinVerticalSpan =
                            eventDownY >= cropFrame.top && eventDownY <= cropFrame.bottom;
                    boolean nearLeftOrRightEdge = withinVerticalSpan
                            && (Math.abs(eventDownX - cropFrame.left) <= edgeTouchSlop
                            || Math.abs(eventDownX - cropFrame.right) <= edgeTouchSlop);
                    if (nearTopOrBottomEdge || nearLeftOrRightEdge) {
                        handle = HANDLE_BODY;
                    }
                }
                activeHandle = handle;

                boolean cropHit = activeHandle != HANDLE_NONE;
                boolean imageWindowHit = hasSourceWindow
                        && sourceWindow.contains(event.getX(), event.getY());
                // A frame hit wins over the image window, so a handle inside the window still
                // drags the frame.
                touchMode = cropHit
                        ? TOUCH_CROP_FRAME
                        : imageWindowHit ? TOUCH_IMAGE : TOUCH_NONE;
                // The modes that forward are decided by LogUtils.isImageTouchMode; a forwarded
                // down returns before any crop drag state is set.
                if (LogUtils.isImageTouchMode(touchMode)) {
                    dispatchToImageTarget(event);
                    return true;
                }
                if (touchMode == TOUCH_CROP_FRAME) {
                    // The first pointer is tracked; other pointers are ignored unless it lifts.
                    activePointerId = event.getPointerId(0);
                    gestureStartFrame = cropFrame;
                    gestureOriginFrame = cropFrame;
                    downX = event.getX();
                    downY = event.getY();
                    // Example: if handleX gives 100 for the grabbed handle and the touch is at
                    // 105, the offset is 5 and every later target x is the pointer x minus 5.
                    touchOffsetX = downX - gestureStartFrame.handleX(activeHandle);
                    touchOffsetY = downY - gestureStartFrame.handleY(activeHandle);
                    touchMoved = false;
                    LogUtils.log(TAG, "down handle=" + activeHandle
                            + ", frame=" + getCropRect());
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Stops parent views from taking the drag once it has started on the
                        // frame.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_CROP_FRAME && activeHandle != HANDLE_NONE) {
                    updateFrameFromDrag(event);
                    return true;
                }
                if (LogUtils.isImageTouchMode(touchMode)) {
                    dispatchToImageTarget(event);
                    return true;
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (LogUtils.isImageTouchMode(touchMode)) {
                    dispatchToImageTarget(event);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP applies the final pointer position; CANCEL forwards or restores instead of
                // applying it.
                if (actionMasked == MotionEvent.ACTION_UP) {
                    if (touchMode == TOUCH_CROP_FRAME && activeHandle != HANDLE_NONE) {
                        updateFrameFromDrag(event);
                        logGestureState("up");
                        // Sends the view's click event after a frame gesture, whether or not the
                        // frame moved.
                        super.performClick();
                    } else if (LogUtils.isImageTouchMode(touchMode)) {
                        dispatchToImageTarget(event);
                    }
                } else {
                    if (touchMode == TOUCH_CROP_FRAME) {
                        logGestureState("cancel");
                    }
                    if (LogUtils.isImageTouchMode(touchMode)) {
                        dispatchToImageTarget(event);
                    }
                    // A cancelled drag puts the frame back where the gesture started.
                    if (touchMode == TOUCH_CROP_FRAME && activeHandle != HANDLE_NONE
                            && (touchMoved || cropFrame != gestureOriginFrame)) {
                        cropFrame = gestureOriginFrame;
                        invalidate();
                        notifyCropFrameChanged();
                    }
                }
                // All gesture state is cleared in every mode so the next down starts fresh.
                activeHandle = HANDLE_NONE;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                touchOffsetX = 0f;
                touchOffsetY = 0f;
                touchMoved = false;
                touchMode = TOUCH_NONE;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                if (LogUtils.isImageTouchMode(touchMode)) {
                    dispatchToImageTarget(event);
                    return true;
                }
                // When a pointer lifts during a frame drag, the tracked pointer is kept if it is
                // still down, otherwise the lowest index other than the lifted one is chosen.
                if (touchMode == TOUCH_CROP_FRAME) {
                    int actionIndex = event.getActionIndex();
                    int activeIndex = event.findPointerIndex(activePointerId);
                    int pointerCount = event.getPointerCount();
                    int replacementIndex = -1;
                    if (pointerCount > 1) {
                        if (activeIndex >= 0 && activeIndex < pointerCount && activeIndex != actionIndex) {
                            replacementIndex = activeIndex;
                        } else {
                            for (int index = 0; index < pointerCount; index++) {
                                if (index != actionIndex) {
                                    replacementIndex = index;
                                    break;
                                }
                            }
                        }
                    }
                    // The tracked pointer went up: continue the drag with another one.
                    if (replacementIndex >= 0 && activeIndex == actionIndex) {
                        // Rebasing the start frame and down point on the replacement pointer
                        // continues the drag from the current frame instead of jumping; clearing
                        // touchMoved makes the new pointer pass the slop again.
                        activePointerId = event.getPointerId(replacementIndex);
                        gestureStartFrame = cropFrame;
                        downX = event.getX(replacementIndex);
                        downY = event.getY(replacementIndex);
                        touchOffsetX = downX
                                - gestureStartFrame.handleX(activeHandle);
                        touchOffsetY = downY
                                - gestureStartFrame.handleY(activeHandle);
                        touchMoved = false;
                    }
                }
                return true;

            default:
                // Other actions are forwarded only in image mode and otherwise consumed.
                if (LogUtils.isImageTouchMode(touchMode)) {
                    dispatchToImageTarget(event);
                }
                return true;
        }
    }

    /**
     * Forwards a copy in this view's own coordinates, with no offset; the copy is recycled in
     * finally even if the target throws.
     */
    public final void dispatchToImageTarget(@NonNull MotionEvent event) {
        if (imageGestureTarget == null) {
            return;
        }
        MotionEvent imageEvent = MotionEvent.obtain(event);
        try {
            imageGestureTarget.dispatchTouchEvent(imageEvent);
        } finally {
            imageEvent.recycle();
        }
    }

    /**
     * Builds the new frame from gestureStartFrame and the total travel since the down point, then
     * stores it and notifies.
     */
    public final void updateFrameFromDrag(@NonNull MotionEvent event) {
        int index = event.findPointerIndex(activePointerId);
        // Events without the tracked pointer are ignored.
        if (index < 0) {
            return;
        }

        float x = event.getX(index);
        float y = event.getY(index);
        float dx = x - downX;
        float dy = y - downY;
        // Squared distances avoid a square root; with touchSlop 8, dx 5 and dy 6 give 61, which is
        // at most 64, so the frame stays put until the slop is passed.
        if (!touchMoved) {
            float threshold = Math.max(0f, touchSlop);
            if (dx * dx + dy * dy <= threshold * threshold) {
                return;
            }
            touchMoved = true;
        }

        // Body moves are bounded by the part of the source window inside the view, or by the whole
        // view when the frame does not fit in that part.
        if (activeHandle == HANDLE_BODY) {
            float visibleLeft = 0f;
            float visibleTop = 0f;
            float visibleRight = getWidth();
            float visibleBottom = getHeight();
            if (hasSourceWindow) {
                visibleLeft = Math.max(0f, sourceWindow.left);
                visibleTop = Math.max(0f, sourceWindow.top);
                visibleRight = Math.min(getWidth(), sourceWindow.right);
                visibleBottom = Math.min(getHeight(), sourceWindow.bottom);
                if (visibleRight - visibleLeft < gestureStartFrame.width()
                        || visibleBottom - visibleTop < gestureStartFrame.height()) {
                    visibleLeft = 0f;
                    visibleTop = 0f;
                    visibleRight = getWidth();
                    visibleBottom = getHeight();
                }
            }
            // Allowed travel keeps every edge inside the bounds; a frame from 100 to 500 in bounds
            // 0 to 600 can move dx from -100 to 100.
            float minDx = visibleLeft - gestureStartFrame.left;
            float maxDx = visibleRight - gestureStartFrame.right;
            float minDy = visibleTop - gestureStartFrame.top;
            float maxDy = visibleBottom - gestureStartFrame.bottom;
            CropFrame moved = gestureStartFrame;
            // A frame larger than the bounds is left where the gesture started.
            if (!(minDx > maxDx) && !(minDy > maxDy)) {
                dx = CropFrame.clamp(dx, minDx, maxDx);
                dy = CropFrame.clamp(dy, minDy, maxDy);
                moved = new CropFrame(
                        gestureStartFrame.left + dx,
                        gestureStartFrame.top + dy,
                        gestureStartFrame.right + dx,
                        gestureStartFrame.bottom + dy);
            }
            cropFrame = moved;
        } else if (activeHandle != HANDLE_NONE) {
            CropFrame base = gestureStartFrame;
            // Target is where the grabbed handle should go, so the finger keeps its original
            // offset from it.
            float targetX = x - touchOffsetX;
            float targetY = y - touchOffsetY;
            float minWidth = minCropExtent * aspectRatio;
            // Resizing is bounded by the whole view, not by the source window.
            float maxWidth = getWidth();
            float maxHeight = getHeight();
            // minWidth uses the field directly, while the geometry below uses this checked ratio.
            float ratio = Float.isFinite(aspectRatio) && aspectRatio > 0f ? aspectRatio : 1f;
            switch (activeHandle) {
                case HANDLE_TOP_LEFT:
                    // The opposite corner is passed as the anchor, with signs matching the
                    // direction from that corner toward the dragged one.
                    base = CropFrame.resizeFromCorner(targetX, targetY, base.right, base.bottom,
                            -1f, -1f, ratio, minWidth, maxWidth, maxHeight);
                    break;
                case HANDLE_TOP:
                case HANDLE_BOTTOM: {
                    // The opposite edge stays fixed and the frame stays centred horizontally.
                    boolean dragsBottom = activeHandle == HANDLE_BOTTOM;
                    float anchorY = dragsBottom ? base.top : base.bottom;
                    // Example: dragging the top with the bottom at 800 to y 500 gives height 300
                    // and, at 4/3, width 400.
                    float draggedHeight = dragsBottom ? targetY - anchorY : anchorY - targetY;
                    // Width is capped by the room above or below the anchor times the ratio, and
                    // by twice the distance from the centre to the nearer side so the centred
                    // frame stays in the view; with centre x 300 in a 1080-wide view the second
                    // cap is 600.
                    float maxFrameWidth = Math.max(0f,
                            Math.min((dragsBottom ? maxHeight - anchorY : anchorY) * ratio,
                                    Math.min(base.centerX(), maxWidth - base.centerX()) * 2f));
                    // The lower bound is capped by the upper bound so the clamp range never
                    // inverts, even when there is less room than the minimum.
                    float newWidth = CropFrame.clamp(draggedHeight * ratio,
                            Math.min(Math.max(0f, minWidth), maxFrameWidth), maxFrameWidth);
                    float newHeight = newWidth / ratio;
                    float newLeft = base.centerX() - 0.5f * newWidth;
                    float newTop = dragsBottom ? anchorY : anchorY - newHeight;
                    base = new CropFrame(newLeft, newTop, newWidth + newLeft, newHeight + newTop);
                    break;
                }
                case HANDLE_TOP_RIGHT:
                    base = CropFrame.resizeFromCorner(targetX, targetY, base.left, base.bottom,
                            1f, -1f, ratio, minWidth, maxWidth, maxHeight);
                    break;
                case HANDLE_RIGHT:
                case HANDLE_LEFT: {
                    // The opposite edge stays fixed and the frame stays centred vertically.
                    boolean dragsRight = activeHandle == HANDLE_RIGHT;
                    float anchorX = dragsRight ? base.left : base.right;
                    // Mirrors the top and bottom case: the pointer sets the width directly.
                    float draggedWidth = dragsRight ? targetX - anchorX : anchorX - targetX;
                    // Twice the distance from the centre to the nearer of top and bottom is the
                    // most height that fits; times the ratio it becomes a width cap.
                    float maxFrameWidth = Math.max(0f,
                            Math.min(dragsRight ? maxWidth - anchorX : anchorX,
                                    Math.min(base.centerY(), maxHeight - base.centerY()) * 2f * ratio));
                    float newWidth = CropFrame.clamp(draggedWidth,
                            Math.min(Math.max(0f, minWidth), maxFrameWidth), maxFrameWidth);
                    float newHeight = newWidth / ratio;
                    float newLeft = dragsRight ? anchorX : anchorX - newWidth;
                    float newTop = base.centerY() - 0.5f * newHeight;
                    base = new CropFrame(newLeft, newTop, newWidth + newLeft, newHeight + newTop);
                    break;
                }
                case HANDLE_BOTTOM_RIGHT:
                    base = CropFrame.resizeFromCorner(targetX, targetY, base.left, base.top,
                            1f, 1f, ratio, minWidth, maxWidth, maxHeight);
                    break;
                case HANDLE_BOTTOM_LEFT:
                    base = CropFrame.resizeFromCorner(targetX, targetY, base.right, base.top,
                            -1f, 1f, ratio, minWidth, maxWidth, maxHeight);
                    break;
                default:
                    break;
            }
            cropFrame = base;
        }

        // Each move past the slop redraws and calls the listener, so listeners see every
        // intermediate frame.
        invalidate();
        notifyCropFrameChanged();
    }

    public final void logGestureState(@NonNull String event) {
        // Logs the frame size at gesture start and now, plus whether the drag moved.
        LogUtils.log(TAG, event
                + " handle=" + activeHandle
                + ", changed=" + touchMoved
                + ", from=" + gestureStartFrame.width() + "x" + gestureStartFrame.height()
                + ", to=" + cropFrame.width() + "x" + cropFrame.height()
                + ", frame=" + getCropRect());
    }

    public final void notifyCropFrameChanged() {
        // System gesture exclusion rects are only available from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keep system back gestures away from the corner and edge handles.
            float acquisitionRange = Math.min(
                    cornerTouchSlop,
                    Math.max(
                            edgeTouchSlop,
                            Math.min(cropFrame.width(), cropFrame.height()) / 6f));
            // Six squares sit on the left and right edges at top, middle and bottom, covering the
            // four corners and the side midpoints but not the top and bottom midpoints.
            List<Rect> exclusions = new ArrayList<>(6);
            for (float x : new float[] {cropFrame.left, cropFrame.right}) {
                for (float y : new float[] {cropFrame.top, cropFrame.centerY(), cropFrame.bottom}) {
                    // floor and ceil make the integer rect fully cover the float square.
                    Rect exclusion = new Rect(
                            (int) Math.floor(x - acquisitionRange),
                            (int) Math.floor(y - acquisitionRange),
                            (int) Math.ceil(x + acquisitionRange),
                            (int) Math.ceil(y + acquisitionRange));
                    // intersect clips the square to the view and returns false when nothing
                    // overlaps, so such squares are dropped.
                    if (exclusion.intersect(0, 0, getWidth(), getHeight())) {
                        exclusions.add(exclusion);
                    }
                }
            }
            // Replaces the whole previous list each time.
            setSystemGestureExclusionRects(exclusions);
        }

        OnCropFrameChangeListener listener = cropFrameListener;
        if (listener != null) {
            // Each callback gets a new RectF, so the listener can keep or change it without
            // affecting the view.
            listener.onCropFrameChanged(getCropRect());
        }
    }

    public @NonNull RectF getCropRect() {
        return new RectF(cropFrame.left, cropFrame.top, cropFrame.right, cropFrame.bottom);
    }

    /**
     * Tests a square around the target, not a circle, using the same range as the gesture
     * exclusion rects so the grab area matches the area kept from system gestures.
     */
    public final boolean isNearPoint(float x, float y, float targetX, float targetY) {
        float acquisitionRange = Math.min(
                cornerTouchSlop,
                Math.max(
                        edgeTouchSlop,
                        Math.min(cropFrame.width(), cropFrame.height()) / 6f));
        return Math.abs(x - targetX) <= acquisitionRange
                && Math.abs(y - targetY) <= acquisitionRange;
    }

}
