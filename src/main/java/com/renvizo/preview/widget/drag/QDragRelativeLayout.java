/*
 * Both onInterceptTouchEvent and onTouchEvent feed events to track, which owns the shared downX,
 * downY and dragging state. Once dragging is set, onTouchEvent moves and scales the content view,
 * and on release it either closes through animateBetween or springs back. The opening zoom and the
 * closing flight both run through animateBetween, which reads the thumbnail or closeTo rect. So
 * setupFromImageView must run first for the content to land on a rect; without one the content
 * fades.
 */
package com.renvizo.preview.widget.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import dragclose.DragCloseListener;

/**
 * Full-screen media container that closes with a downward drag: the content follows the finger
 * and shrinks; released past a sixth of the height it flies back to the thumbnail it was opened
 * from (or to closeTo*, when a screen updates the target) and the listener closes the screen,
 * otherwise it springs back. setupFromImageView records the thumbnail and can play the opening
 * zoom from it.
 */
public class QDragRelativeLayout extends RelativeLayout {
    /** The thumbnail the content was opened from, in window coordinates. */
    public int imageX;
    public int imageY;
    public int imageWidth;
    public int imageHeight;
    /** A later close target set by the screen; used instead of the thumbnail when its width > 0. */
    public int closeToX;
    public int closeToY;
    public int closeToWidth;
    public int closeToHeight;

    private final int touchSlop;
    private DragCloseListener listener;
    /**
     * View that the drag moves and scales; when it is null, content() uses the first child, or the
     * layout itself when there are no children.
     */
    private View target;
    private float downX;
    private float downY;
    /**
     * Set by track once a move becomes a drag and cleared on each down and on up or cancel;
     * onTouchEvent branches on it.
     */
    private boolean dragging;

    public QDragRelativeLayout(Context context) {
        this(context, null);
    }

    public QDragRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QDragRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragCloseListener(DragCloseListener listener) {
        this.listener = listener;
    }

    public void setupFromImageView(int x, int y, int width, int height, View target, boolean animateIn) {
        imageX = x;
        imageY = y;
        imageWidth = width;
        imageHeight = height;
        this.target = target;
        if (animateIn && width > 0 && height > 0 && target != null) {
            // Posted so that the content has been laid out and has a size. Animating from 1 to 0
            // starts the content on the thumbnail rect and ends it at full size.
            target.post(() -> animateBetween(1f, 0f, null));
        }
    }

    private View content() {
        return target != null ? target : (getChildCount() > 0 ? getChildAt(0) : this);
    }

    private boolean canDrag() {
        if (listener == null) {
            return true;
        }
        // Without a listener any drag is allowed; with one, dragging must be enabled and the
        // listener must report neither scaling nor its own interception.
        return listener.isDragEnabled() && !listener.isScaleAllowed() && !listener.shouldInterceptDrag();
    }

    /** Notes the down point, or starts the drag once the finger has gone down far enough. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    return true;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Example with a touch slop of 16 px: a move of dx 5, dy 20 starts a drag, while
                // dx 30, dy 20, an upward move or a second finger does not.
                if (ev.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx) && canDrag()) {
                    dragging = true;
                    if (listener != null) {
                        listener.onDragStart();
                    }
                    return true;
                }
                return false;
            default:
                // Other actions, up and cancel included, return the current dragging state.
                return dragging;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once track returns true the gesture is taken from the child, and the following events
        // arrive in onTouchEvent.
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // No child took the gesture: the layout follows it itself until it becomes a drag.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                track(ev);
                // The layout claims the down only when a drag could start, so that it receives the
                // following moves.
                return canDrag();
            }
            if (!track(ev)) {
                return super.onTouchEvent(ev);
            }
        }
        View content = content();
        float dx = ev.getRawX() - downX;
        // Upward movement is clamped to 0, so the content never rises above its starting place.
        float dy = Math.max(0f, ev.getRawY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Scale falls linearly with the drag and stops at half size: on a 1200 px layout,
                // 300 px down gives 0.75 and 600 px or more gives 0.5. Math.max(1, …) avoids
                // dividing by zero before layout.
                float scale = Math.max(0.5f, 1f - dy / Math.max(1, getHeight()));
                content.setTranslationX(dx);
                content.setTranslationY(dy);
                content.setScaleX(scale);
                content.setScaleY(scale);
                if (listener != null) {
                    listener.onDragMove();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (listener != null) {
                    listener.onDragEnd();
                    listener.onDragStop();
                }
                // The close threshold is a sixth of the height, 200 px on a 1200 px layout; a
                // cancel past it also closes.
                if (dy > getHeight() / 6f) {
                    if (listener != null) {
                        listener.onDragClose();
                    }
                    animateBetween(0f, 1f, () -> {
                        if (listener != null) {
                            listener.onCloseAnimationEnd();
                        }
                    });
                } else {
                    springBack(content);
                }
                return true;
            default:
                return true;
        }
    }

    private void springBack(View content) {
        content.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).setDuration(200)
                .withEndAction(() -> {
                    if (listener != null) {
                        listener.onDragCancel();
                    }
                }).start();
    }

    /**
     * Moves the content between its full size (0) and the thumbnail rect (1); without a known
     * rect it fades instead.
     */
    private void animateBetween(float from, float to, Runnable end) {
        final View content = content();
        final int tx = closeToWidth > 0 ? closeToX : imageX;
        final int ty = closeToWidth > 0 ? closeToY : imageY;
        final int tw = closeToWidth > 0 ? closeToWidth : imageWidth;
        final int th = closeToWidth > 0 ? closeToHeight : imageHeight;
        final float startTx = content.getTranslationX();
        final float startTy = content.getTranslationY();
        final float startScale = content.getScaleX();
        int[] at = new int[2];
        content.getLocationInWindow(at);
        final boolean hasRect = tw > 0 && th > 0 && content.getWidth() > 0 && content.getHeight() > 0;
        // Fits the whole content inside the rect: a 1080x1920 content going to a 270x270 thumbnail
        // gives min(0.25, 0.14), so the scale is about 0.14.
        final float endScale = hasRect ? Math.min(tw / (float) content.getWidth(), th / (float) content.getHeight()) : 1f;
        // at[0] minus the current translation is the untranslated left edge, so the result puts
        // the content's centre on the rect's centre. Example: left 0, width 1080, rect x 100 and
        // width 200 give 200 - 540 = -340.
        final float endTx = hasRect ? tx + tw / 2f - (at[0] - startTx + content.getWidth() / 2f) : 0f;
        final float endTy = hasRect ? ty + th / 2f - (at[1] - startTy + content.getHeight() / 2f) : 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            float progress = (float) a.getAnimatedValue();
            if (hasRect) {
                // When closing (from 0), the flight starts where the drag left the content. When
                // opening (from 1), the base is full size, reached as progress falls to 0.
                float baseTx = from == 0f ? startTx : 0f;
                float baseTy = from == 0f ? startTy : 0f;
                float baseScale = from == 0f ? startScale : 1f;
                content.setTranslationX(baseTx + (endTx - baseTx) * progress);
                content.setTranslationY(baseTy + (endTy - baseTy) * progress);
                float s = baseScale + (endScale - baseScale) * progress;
                content.setScaleX(s);
                content.setScaleY(s);
            } else {
                // Progress rising fades the content out; for the opening call, progress runs from
                // 1 to 0, so the same formula fades it in.
                content.setAlpha(1f - progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }
}
