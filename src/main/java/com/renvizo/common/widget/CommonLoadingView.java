/*
 * An image view that spins itself as a loading indicator and is hidden while idle. startLoading
 * releases any earlier animator before building a new one, so at most one animator drives the
 * view. stopLoading and detaching from the window both release the animator and hide the view. The
 * rotation listener holds the view only through a weak reference and removes itself once the view
 * is gone.
 */
package com.renvizo.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

/**
 * @Description:
 * 通用刷新view
 */
public class CommonLoadingView extends AppCompatImageView {
    /**
     * Null while not loading; startLoading sets it and releaseAnimator clears it.
     */
    public ValueAnimator animator;
    public RotationUpdateListener updateListener;

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view starts hidden, and only startLoading makes it visible.
        this.setVisibility(View.GONE);
        this.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Cancels first so no more update frames arrive, then detaches every listener and drops the
     * animator. It does nothing when no animator exists, so stopLoading may be called repeatedly.
     */
    public final void releaseAnimator() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            if (updateListener != null) {
                animator.removeUpdateListener(updateListener);
                updateListener = null;
            }
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
    }

    public final void startLoading() {
        releaseAnimator();
        // The animated integers are used directly as rotation degrees.
        ValueAnimator newAnimator = ValueAnimator.ofInt(0, 360);
        newAnimator.setDuration(1000L);
        // The animator runs until it is released. One turn of 0 to 360 takes 1000 ms.
        newAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // A linear interpolator keeps the speed constant; the default one would ease in and out on
        // every turn.
        newAnimator.setInterpolator(new LinearInterpolator());

        updateListener = new RotationUpdateListener(this);

        newAnimator.addUpdateListener(updateListener);

        animator = newAnimator;
        animator.start();
        this.setVisibility(VISIBLE);
    }

    public final void stopLoading() {
        releaseAnimator();
        this.setVisibility(GONE);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinitely repeating animator when the view leaves the window, which also
        // hides the view.
        stopLoading();
    }

    public static final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final WeakReference<CommonLoadingView> viewRef;

        public RotationUpdateListener(CommonLoadingView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
            CommonLoadingView view = viewRef.get();
            if (view != null) {
                Integer rotation = (Integer) animation.getAnimatedValue();
                // The boxed value is unboxed to a float for setRotation; for example, 500 ms into
                // a turn gives 180, half a turn.
                if (rotation != null) view.setRotation(rotation);
            } else {
                // Once the view has been collected, the listener detaches itself so later frames
                // do no work.
                animation.removeUpdateListener(this);
            }
        }
    }

}
