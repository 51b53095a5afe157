/*
 * Draws one filled circle at the view centre that grows from a fifth of a maximum radius to the
 * full radius while fading out, replays it a set number of times, then hides itself.
 * startAnimIfIdle resets the pass counter and starts the first pass; each pass builds its own
 * ValueAnimator whose end listener either starts the next pass or finishes. The update listener
 * writes radius and paint, which onDraw reads. stopAnim, also run on detach, cancels the current
 * pass and hides the view.
 */
package com.renvizo.preview.widget;

import anim.SimpleAnimatorListener;
import util.Logger2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.renvizo.preview.R;

public class RippleView extends View {

    public Paint paint;

    public int radius;
    public int baseRadius;
    public int color;
    public ValueAnimator animator;

    public int loopNum = 2;
    public int playCount;

    public boolean stopped;

    public RippleView(Context context) {
        super(context);
        init(null);
    }

    public void setLoopNum(int n) {
        loopNum = n;
    }

    public final void init(@Nullable AttributeSet set) {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Only a starting value; each animation frame replaces the paint colour with color at a
        // computed alpha.
        paint.setColor(getResources().getColor(R.color.common_theme_color_10));

        color = getResources().getColor(R.color.common_theme_color);

        if (set == null) {
            return;
        }

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(set, com.renvizo.common.R.styleable.RippleView, 0, 0);
        try {
            // Reads the custom radius in pixels, or -1 when the attribute is absent; both -1 and
            // the 0 left by a null attribute set make startAnim fall back to half the width.
            baseRadius = typedArray.getDimensionPixelSize(
                    com.renvizo.preview.R.styleable.RippleView_RippleView_radius, -1);
        } finally {
            typedArray.recycle();
        }
    }

    public final void startAnim(Runnable onFinished, Runnable onStart) {
        animator = ValueAnimator.ofFloat(0, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1600);

        // Fixed once per pass from the width at that moment; if the view is not laid out yet the
        // width is 0, the radius stays 0 and onDraw draws nothing.
        int max = baseRadius <= 0 ? getWidth() / 2 : baseRadius;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();

                // Linear from 20% to 100% of max: with max 100, factor 0 gives 20, factor 0.5
                // gives 60, factor 1 gives 100.
                radius = (int) (max * (0.2f + factor * 0.8f));

                // Alpha falls from 191 at factor 0 (255 × 0.75, truncated) to 2 at factor 1 (255 ×
                // 0.01 = 2.55, truncated), so each ring fades almost to transparent as it reaches
                // full size.
                int alpha = (int) (255 * (0.75f - factor * 0.74f));
                paint.setColor(ColorUtils.setAlphaComponent(color, alpha));
                invalidate();
            }
        });

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation, boolean isReverse) {
                SimpleAnimatorListener.super.onAnimationStart(animation, isReverse);
                // playCount is 0 only during the first pass of a run, so onStart fires once per
                // startAnimIfIdle call.
                if (playCount == 0 && onStart != null) {
                    onStart.run();
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                Logger2.debug("RippleView", "onAnimationEnd", null);
                // cancel() also triggers onAnimationEnd before stopAnim removes the listeners, so a
                // stop ends like the last pass: the view hides and onFinished runs once.
                playCount++;
                // With the default loopNum of 2, the first end raises playCount to 1 and starts
                // another pass; the second raises it to 2 and finishes. A loopNum of 1 or less
                // finishes after one pass.
                boolean isFinished = playCount >= loopNum;
                if (!isFinished && !stopped) {
                    startAnim(onFinished, onStart);
                } else {
                    setVisibility(View.GONE);
                    if (onFinished != null) {
                        onFinished.run();
                    }
                }
            }
        });

        // The first pass waits 200 ms; later passes wait 800 ms, which leaves a gap between rings.
        animator.setStartDelay(playCount == 0 ? 200 : 800);
        animator.start();
    }

    public final void stopAnim() {
        // Set first so that the end callback raised by cancel takes the finishing branch instead
        // of starting another pass.
        stopped = true;
        if (animator != null) {
            Logger2.info("RippleView", "stopAnim");
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }

        // Clearing radius keeps onDraw from showing a leftover circle if the view is made visible
        // again before a new pass updates it.
        radius = 0;
        setVisibility(View.GONE);
    }

    public final void startAnimIfIdle(Runnable onFinished, Runnable onStart) {
        Logger2.debug("RippleView", "tryStartAnim", null);
        // isStarted is also true during the start delay, so a pass still waiting to begin counts
        // as busy and the call is ignored.
        if (animator != null && animator.isStarted()) {
            return;
        }
        stopped = false;
        playCount = 0;

        setVisibility(VISIBLE);
        startAnim(onFinished, onStart);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) {
            return;
        }

        // Uses width for x and height for y, so the circle sits at the centre of non-square
        // views too.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }

    public RippleView(Context context, @Nullable AttributeSet set) {
        super(context, set);
        init(set);
    }

    public RippleView(Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init(set);
    }
}
