/*
 * Draws a horizon level indicator: two fixed side ticks and a centre line that rotates with the
 * device roll until the roll is near zero, then snaps level, changes colour and triggers a haptic
 * through the listener's host. Callers feed angles through setRollDegree. setActive and
 * setSuppressedByPitch gate both drawing and visibility, while setSuppressedByRoll only fades the
 * drawing through fadeAlpha. The flags, progress and animators are state shared by the setters and
 * onDraw. Every path that leaves the aligned state cancels the pending resetTask and the running
 * animators before redrawing.
 */
package com.renvizo.preview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.HorizonLevelOwner;
import com.renvizo.preview.ViewHost;

/**
 * 水平线 View：未对齐时中线随 Roll 角旋转，对齐时中线归正
 */
public class HorizonLevelView extends View {
    public interface HapticRequestListener {
    }
    public static final int IDLE_STATE = 0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Posted 800 ms after snapping to aligned and removed on every reset, unlock or detach, so at
     * most one delayed run is pending.
     */
    public final ResumeMorphRunnable resetTask = new ResumeMorphRunnable(this, 3);
    /**
     * Length of each side tick; both ticks start at alignedWidth / 2 from the centre, just outside
     * the aligned centre line.
     */
    public final int tickLength = DensityUtils.dp2px(24F);

    /**未对齐时的中线长度*/
    public final int unalignedWidth = DensityUtils.dp2px(109F);

    /**对齐时的中线长度，也决定两侧小线的位置*/
    public final int alignedWidth = DensityUtils.dp2px(125F);

    public HapticRequestListener hapticListener;
    public boolean active;
    public boolean aligned;
    /**
     * While set, onDraw draws nothing and the unlock tolerance in setRollDegree tightens from 4°
     * to 2°; the setters shown here only ever clear it.
     */
    public boolean stabilizing;
    public boolean suppressedByPitch;
    public boolean suppressedByRoll;
    /**当前进度 0f ~ 1f，仅未对齐时生效*/
    public float progress;

    /**进度动画的目标值*/
    public Float targetProgress;
    public float fadeAlpha = 1f;
    public float rollDegree;
    public ValueAnimator fadeAnimator;
    public ValueAnimator levelAnimator;
    public ValueAnimator hapticAnimator;
    /**
     * Extra alpha multiplier in onDraw; every reset path puts it back to 1.
     */
    public float strokeScale = 1f;

    public HorizonLevelView(Context context) {
        this(context, null);
    }

    public HorizonLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DensityUtils.dp2px(1F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Starts hidden; updateVisibility shows it only once it is active and not suppressed by
        // pitch.
        setVisibility(GONE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // stabilizing blanks the frame without hiding the view, unlike pitch suppression.
        if (!active || suppressedByPitch || stabilizing) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cy = height / 2f;
        float cx = width / 2f;
        // Aligned draws at full strength; otherwise the factor runs from 0.6 to 1.0 with progress,
        // e.g. progress 0.5 gives 0.8, and with strokeScale 1 and fadeAlpha 1 the alpha is
        // round(0.8 × 255) = 204.
        float p = aligned ? 1f : 0.6f + progress * 0.4f;
        float drawAlpha = p * strokeScale * fadeAlpha;
        int alpha = Math.max(0, Math.min(255, Math.round(drawAlpha * 255f)));
        paint.setColor(aligned ? 0xFFFFEB3B : 0xFFFFFFFF);
        // Alpha is set after setColor because setColor replaces the alpha with the colour's own.
        paint.setAlpha(alpha);

        int currentLength = aligned ? alignedWidth : unalignedWidth;
        float half = currentLength / 2f;
        // Ticks are placed from alignedWidth in both states, so the aligned centre line meets them
        // while the shorter unaligned line leaves a gap.
        float tickOffset = alignedWidth / 2f;

        // 左侧小线（始终绘制）
        canvas.drawLine(cx - tickOffset - tickLength, cy, cx - tickOffset, cy, paint);
        // 右侧小线（始终绘制）
        canvas.drawLine(cx + tickOffset, cy, cx + tickOffset + tickLength, cy, paint);

        // The line is rotated by the negated roll, and aligned forces it level.
        float displayAngle = aligned ? 0f : -rollDegree;

        // save/restore confine the rotation to the centre line, so anything drawn after it is not
        // rotated.
        canvas.save();
        canvas.rotate(displayAngle, cx, cy);
        // 中线
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        canvas.restore();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending resetTask and stops all animators, so no callback or update runs on a
        // detached view.
        removeCallbacks(resetTask);
        cancelHapticAnimator();
        cancelProgressAnimation();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    public void setActive(boolean active) {
        // Repeat calls are ignored. A real change resets alignment, roll, progress and
        // strokeScale, but leaves fadeAlpha and the suppression flags as they are.
        if (this.active == active) return;
        this.active = active;
        removeCallbacks(resetTask);
        cancelHapticAnimator();
        aligned = false;
        stabilizing = false;
        strokeScale = 1f;
        rollDegree = 0f;
        cancelProgressAnimation();
        progress = 0f;
        updateVisibility();
    }

    public void setOnHapticRequestListener(HapticRequestListener listener) {
        this.hapticListener = listener;
    }

    public void setSuppressedByRoll(boolean suppressed) {
        if (suppressedByRoll == suppressed) return;
        suppressedByRoll = suppressed;
        // Any fade in flight is cancelled and the new one starts from the current fadeAlpha, so a
        // quick toggle reverses smoothly instead of jumping.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        float target = suppressed ? 0f : 1f;
        if (Float.compare(fadeAlpha, target) == 0) return;
        fadeAnimator = ValueAnimator.ofFloat(fadeAlpha, target);
        fadeAnimator.setDuration(220);
        fadeAnimator.addUpdateListener(animation -> {
            fadeAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        fadeAnimator.start();
    }

    public void setSuppressedByPitch(boolean suppressed) {
        if (suppressedByPitch == suppressed) return;
        suppressedByPitch = suppressed;
        // Suppression clears the same state as deactivation. Lifting it only restores visibility,
        // and the next setRollDegree rebuilds alignment.
        if (suppressed) {
            removeCallbacks(resetTask);
            cancelHapticAnimator();
            aligned = false;
            stabilizing = false;
            strokeScale = 1f;
            rollDegree = 0;
            cancelProgressAnimation();
            progress = 0f;
        }
        updateVisibility();
    }

    /**
     * 设置相机绕镜头轴的动态 Roll 角度
     * @param degrees 当前设备的横滚角度
     */
    public void setRollDegree(float degrees) {
        // Angles are ignored while inactive or suppressed by pitch.
        if (!active || suppressedByPitch) {
            return;
        }
        rollDegree = degrees;
        float absRoll = Math.abs(degrees);

        // 已对齐但偏了"超出容差"，立即解锁
        if (aligned && absRoll > (stabilizing ? 2.0f : 4.0f)) {
            // Hysteresis: once aligned, the state holds until |roll| exceeds 4° (2° while
            // stabilizing). For example, 3° stays aligned and 5° unlocks here. The !aligned branch
            // below then calls animateTo(0), which returns at once because progress is already 0.
            aligned = false;
            stabilizing = false;
            removeCallbacks(resetTask);
            cancelHapticAnimator();
            cancelProgressAnimation();
            progress = 0f;
            strokeScale = 1f;
        }
        // 未对齐时，若 roll 进入精准阈值，立即判为对齐，跳过动画
        if (!aligned) {
            // Entering alignment needs |roll| ≤ 0.5°, much tighter than the unlock limit, so
            // jitter near 0.5° cannot toggle the state back and forth.
            if (absRoll <= 0.5f) {
                // 直接判对齐，跳过渐进动画
                aligned = true;
                stabilizing = false;
                cancelHapticAnimator();
                cancelProgressAnimation();
                progress = 1f;
                strokeScale = 1f;
                if (hapticListener != null) {
                    // The listener has no methods; it is cast to ViewHost, and its host to
                    // HorizonLevelOwner, only to get a Context for TouchFeedback.performHaptic.
                    TouchFeedback.performHaptic(((HorizonLevelOwner) ((ViewHost) hapticListener).host).getContext());
                }

                // 800 毫秒后执行复位任务
                removeCallbacks(resetTask);
                // Removing the task first keeps only one resetTask pending when alignment is
                // re-entered within 800 ms.
                postDelayed(resetTask, 800);
            } else {
                // 未对齐状态下，驱动逐帧渐进动画
                float target = absRoll <= 2.0f ? 1.0f : 0.0f;
                // Between 0.5° and 2° progress heads to 1, a brighter line; above 2° it heads to
                // 0. For example, 1.5° targets 1 and 10° targets 0.
                animateTo(target);   // 内部自带目标去重
            }
        }
        invalidate();
    }

    public final void animateTo(float target) {
        // Nothing to do when progress already sits at the target and no animation is running.
        if (Float.compare(progress, target) == 0 && (levelAnimator == null || !levelAnimator.isRunning())) {
            return;
        }
        // A running animation already heading to the same target is kept, so repeated
        // setRollDegree samples do not restart it each time.
        if (levelAnimator != null && levelAnimator.isRunning()
                && targetProgress != null && Float.compare(targetProgress, target) == 0) {
            return; // 已经在朝这个目标动画了，不重复创建
        }
        cancelProgressAnimation();
        targetProgress = target;
        // Starts from the current progress, so changing target mid-animation continues from where
        // the line is.
        levelAnimator = ValueAnimator.ofFloat(progress, target);
        levelAnimator.setDuration(220);
        levelAnimator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        levelAnimator.start();
    }

    public final void cancelProgressAnimation() {
        // Nulling after cancel makes the checks in animateTo treat the progress animation as idle.
        if (levelAnimator != null) {
            levelAnimator.cancel();
            levelAnimator = null;
        }
    }

    public final void cancelHapticAnimator() {
        if (hapticAnimator != null) {
            hapticAnimator.cancel();
            hapticAnimator = null;
        }
    }

    public final void updateVisibility() {
        // Inactivity and pitch suppression hide the view with GONE, while roll suppression only
        // fades it.
        boolean shouldShow = active && !suppressedByPitch;
        setVisibility(shouldShow ? VISIBLE : GONE);
        if (shouldShow) {
            invalidate();
        }
    }
}
