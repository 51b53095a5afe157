/*
 * Invisible touch surface that drags another view by raw screen coordinates. On release it
 * animates that view to the nearer screen edge and saves the side and Y to preferences. It reports
 * press, click or drag-end to a listener. All movement acts on the target given to setView4Move.
 * The snap positions use the same offsets that QuickCaptureLayout reads when restoring.
 */
package com.renvizo.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.renvizo.base.R;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;

import r3.FloatWindowListener;

import s3.FailureHandler;

public class QuickCaptureTouchView extends View {

    public View moveTarget;

    /**
     * Values captured at ACTION_DOWN; each move computes an absolute position from them instead of
     * adding up small steps.
     */
    public float downRawX, downRawY;
    public float startTranslationX, startTranslationY;
    /**
     * 3dp threshold separating a click from a drag.
     */
    public int touchSlop;
    public boolean moved;
    public FloatWindowListener floatWindowListener;

    /**
     * Pixel amounts by which the widget hangs past the left or right edge once snapped, read from
     * dimension resources.
     */
    public int offsetXLeft;
    public int offsetXRight;

    public QuickCaptureTouchView(@NonNull Context context) {
        this(context, null);
    }

    public QuickCaptureTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        offsetXLeft = (int) context.getResources().getDimension(R.dimen.base_floatwindow_offsetX_left);
        offsetXRight = (int) context.getResources().getDimension(R.dimen.base_floatwindow_offsetX_right);
        touchSlop = DensityUtils.dp2px(getContext(), 3F);
    }

    public void setView4Move(View moveTarget, int translationY) {
        this.moveTarget = moveTarget;
    }

    public int getOffsetXLeft() {
        return offsetXLeft;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press is reported at once, before it is known whether the gesture is a click
                // or a drag.
                moved = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (moveTarget != null) {
                    startTranslationX = moveTarget.getTranslationX();
                    startTranslationY = moveTarget.getTranslationY();
                }
                if (floatWindowListener != null) {
                    floatWindowListener.onPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The target follows the finger even within the slop; the slop only decides click
                // versus drag.
                dragTo(event);
                if (!moved) {
                    moved = Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTo(event);
                // Horizontal centre of the target: for example, translation 300 plus half of a
                // 200px width gives 400, which is below 540 on a 1080px screen, so it snaps left.
                int pivotX = (int) (moveTarget.getTranslationX() + (moveTarget.getWidth() / 2));
                int screenWidth = ScreenUtils2.getScreenWidth();
                if (pivotX < screenWidth / 2) {
                    // animate to left
                    slideTo(-offsetXLeft);
                    FailureHandler failureHandler = FailureHandler.Holder.instance;
                    int translationY = (int) moveTarget.getTranslationY();
                    SpUtils spUtils = failureHandler.spUtils;
                    // Saves the side and the truncated Y, then applies them so the next inflation
                    // restores this spot.
                    spUtils.putInt("align_mode", 0);
                    spUtils.putInt("float_window_y", translationY);
                    spUtils.apply();
                } else {
                    // animate to right
                    slideTo(screenWidth - moveTarget.getWidth() + offsetXRight);
                    FailureHandler failureHandler = FailureHandler.Holder.instance;
                    int translationY = (int) moveTarget.getTranslationY();
                    SpUtils spUtils = failureHandler.spUtils;
                    spUtils.putInt("align_mode", 1);
                    spUtils.putInt("float_window_y", translationY);
                    spUtils.apply();
                }
                if (floatWindowListener != null) {
                    // A drag is reported even if cancelled, but a click only for ACTION_UP, so a
                    // cancelled tap reports nothing.
                    if (moved) {
                        floatWindowListener.onDragEnd();
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        floatWindowListener.onClick();
                    }
                }
                moved = false;
                break;
            default:
                break;
        }
        return true;
    }

    public final void slideTo(int targetX) {
        if (moveTarget == null) {
            return;
        }
        // Animates only X from its current value to the target over 240 ms, slowing near the end;
        // Y is left unchanged.
        ValueAnimator animator = ValueAnimator.ofFloat(moveTarget.getTranslationX(), targetX);
        animator.setDuration(240);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Float value = ((Float) animation.getAnimatedValue());
                moveTarget.setTranslationX(value);
            }
        });
        animator.start();
    }

    public final void dragTo(MotionEvent event) {
        if (moveTarget == null) {
            return;
        }

        // X is not clamped and may go off screen; the snap on release brings it back.
        float dx = startTranslationX + event.getRawX() - downRawX;
        moveTarget.setTranslationX(dx);

        // y's range.
        float dy = startTranslationY + event.getRawY() - downRawY;
        // Y is kept in the range 0 to the screen height minus 80dp; for example, a 2000px screen
        // with 80dp at 240px allows at most 1760.
        if (dy < 0) {
            // drag to top
            dy = 0;
        } else {
            // drag to bottom
            int screenHeight = ScreenUtils2.getScreenHeight();
            int navigationBarHeight = DensityUtils.dp2px(getContext(), 80);
            if (dy + navigationBarHeight > screenHeight) {
                dy = screenHeight - navigationBarHeight;
            }
        }
        moveTarget.setTranslationY(dy);
    }


    public void setFloatWindowListener(FloatWindowListener floatWindowListener) {
        this.floatWindowListener = floatWindowListener;
    }
}
