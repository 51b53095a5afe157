/*
 * Draws a crosshair level: a fixed centre cross and a second cross shifted by roll and pitch,
 * which is hidden once the reported error is within 0.5°. setTilt maps the angles to pixel offsets
 * and runs an align/unlock hysteresis, a 220 ms progress animation and a delayed resetTask.
 * setActive and setSuppressedByPose clear that state and drive visibility. onDraw reads offsetX,
 * offsetY, progress, fadeAlpha and the flags, so each setter ends with invalidate or
 * updateVisibility to redraw.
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
import com.renvizo.preview.LevelCrossOwner;
import com.renvizo.preview.ViewHost;

/**
 * 十字线仪 View —— 中心固定十字，外框十字跟随手机姿态平移
 *
 * 视觉规则：
 * - 中心十字：始终显示，臂长 12dp
 * - 外框十字：臂长 12dp，跟随 offsetX/offsetY 偏离中心
 * - 对齐（偏离量 ≤ 0.5°）：外框十字隐藏
 * - suppressedByPose：整体隐藏
 */
public class LevelCrossView extends View {
    public interface HapticRequestListener {
    }

    public static final int IDLE_STATE = 0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Posted 800 ms after alignment and removed on reset, unlock and detach, so no stale run stays
     * pending.
     */
    public final ResumeMorphRunnable resetTask = new ResumeMorphRunnable(this, 4);

    // 十字臂长 12dp，总大小 24dp
    public final int tickLength = DensityUtils.dp2px(12F);
    // 外框十字最大偏移范围（±80dp）
    public final int maxOffset = DensityUtils.dp2px(80F);

    public HapticRequestListener hapticListener;

    public boolean active;
    public boolean aligned;
    /**
     * While set, onDraw draws nothing and setTilt unlocks above 2° instead of 4°; the setters
     * shown here only ever clear it.
     */
    public boolean stabilizing;
    public boolean suppressedByPose;

    // 外框十字当前偏移（px）
    public float offsetX;
    public float offsetY;

    // 对齐进度：0f ~ 1f，影响未对齐时的透明度
    public float progress;
    public Float targetProgress;
    /**
     * Alpha multiplier in onDraw; the setters shown here only ever reset it to 1.
     */
    public float fadeAlpha = 1f;

    public ValueAnimator levelAnimator;
    public ValueAnimator hapticAnimator;

    public LevelCrossView(Context context) {
        this(context, null);
    }

    public LevelCrossView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DensityUtils.dp2px(1F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Starts hidden until updateVisibility finds the view active and not suppressed by pose.
        setVisibility(GONE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // stabilizing blanks the frame while the view itself stays visible.
        if (!active || suppressedByPose || stabilizing) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        float cy = height / 2f;
        float cx = width / 2f;

        // 计算整体透明度：对齐时满透明度，未对齐时随进度淡化
        float p = aligned ? 1f : 0.6f + progress * 0.4f;
        // Unaligned alpha runs from round(0.6 × 255) = 153 at progress 0 to 255 at progress 1,
        // scaled further by fadeAlpha and clamped to 0..255.
        int alpha = Math.max(0, Math.min(255, Math.round(p * fadeAlpha * 255f)));

        // ── 中心固定十字（始终绘制）──
        paint.setColor(0xFFFFEB3B);
        // Alpha is reapplied after each setColor because setColor overwrites it.
        paint.setAlpha(alpha);
        canvas.drawLine(cx - tickLength, cy, cx + tickLength, cy, paint);
        canvas.drawLine(cx, cy - tickLength, cx, cy + tickLength, paint);

        // ── 外框十字（对齐时隐藏，未对齐时跟随偏移）──
        if (!aligned) {
            // Offsets are clamped here rather than when stored. For example, roll 45° maps to 1.5
            // × maxOffset and is drawn at maxOffset, keeping the moving cross near the centre.
            float clampedX = Math.max(-maxOffset, Math.min(maxOffset, offsetX));
            float clampedY = Math.max(-maxOffset, Math.min(maxOffset, offsetY));
            float fx = cx + clampedX;
            float fy = cy + clampedY;
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
            canvas.drawLine(fx - tickLength, fy, fx + tickLength, fy, paint);
            canvas.drawLine(fx, fy - tickLength, fx, fy + tickLength, paint);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending resetTask and stops the animators, so nothing updates a detached view.
        removeCallbacks(resetTask);
        cancelHapticAnimator();
        cancelProgressAnimation();
    }

    public void setActive(boolean active) {
        // Repeated values are ignored. A real change resets alignment, offsets, fade and progress
        // before updating visibility.
        if (this.active == active) return;
        this.active = active;
        removeCallbacks(resetTask);
        cancelHapticAnimator();
        aligned = false;
        stabilizing = false;
        fadeAlpha = 1f;
        offsetX = 0f;
        offsetY = 0f;
        cancelProgressAnimation();
        progress = 0f;
        updateVisibility();
    }

    public void setOnHapticRequestListener(HapticRequestListener listener) {
        this.hapticListener = listener;
    }

    /**
     * Pose 遮挡时整体隐藏
     */
    public void setSuppressedByPose(boolean suppressed) {
        if (suppressedByPose == suppressed) return;
        suppressedByPose = suppressed;
        // Suppression clears the same state as deactivation. Lifting it only shows the view again
        // and waits for the next setTilt.
        if (suppressed) {
            removeCallbacks(resetTask);
            cancelHapticAnimator();
            aligned = false;
            stabilizing = false;
            fadeAlpha = 1f;
            offsetX = 0f;
            offsetY = 0f;
            cancelProgressAnimation();
            progress = 0f;
        }
        updateVisibility();
    }

    /**
     * 更新外框十字偏移
     *
     * @param roll           决定外框十字水平偏移的角度（度）
     * @param pitch          决定外框十字垂直偏移的角度（度）
     * @param maxWrong       偏离量（用于判断是否对齐）
     */
    public void setTilt(float roll, float pitch, float maxWrong) {
        // Tilt is ignored while inactive or suppressed, leaving the offsets where they were last
        // set or reset.
        if (!active || suppressedByPose) return;

        // 将角度映射到像素偏移：30° 时偏移达到 maxOffset
        float scale = maxOffset / 30f;
        // scale is pixels per degree, maxOffset / 30, so 15° of roll gives offsetX = -maxOffset /
        // 2; the negation moves the cross opposite to the angle.
        offsetX = -roll * scale;
        offsetY = -pitch * scale;

        // 对齐判定
        if (aligned && maxWrong > (stabilizing ? 2.0f : 4.0f)) {
            // Alignment is decided by maxWrong, not by roll or pitch. The aligned state holds
            // until maxWrong exceeds 4° (2° while stabilizing), and then all alignment state is
            // cleared here.
            aligned = false;
            stabilizing = false;
            removeCallbacks(resetTask);
            cancelHapticAnimator();
            cancelProgressAnimation();
            progress = 0f;
            fadeAlpha = 1f;
        }
        if (!aligned) {
            // Aligning needs maxWrong ≤ 0.5°, well inside the unlock limit, so the state does not
            // flicker near the edge.
            if (maxWrong <= 0.5f) {
                aligned = true;
                stabilizing = false;
                cancelHapticAnimator();
                cancelProgressAnimation();
                progress = 1f;
                fadeAlpha = 1f;
                if (hapticListener != null) {
                    // The listener has no methods; it is cast to ViewHost, and its host to
                    // LevelCrossOwner, only to get a Context for TouchFeedback.performHaptic.
                    TouchFeedback.performHaptic(((LevelCrossOwner) ((ViewHost) hapticListener).host).getContext());
                }
                removeCallbacks(resetTask);
                // Removing the task first keeps a single resetTask pending when alignment is
                // re-entered quickly.
                postDelayed(resetTask, 800);
            } else {
                float target = maxWrong <= 2.0f ? 1.0f : 0.0f;
                // An error over 0.5° and up to 2° brightens toward progress 1; larger errors fade
                // toward 0.
                animateTo(target);
            }
        }
        invalidate();
    }

    public final void animateTo(float target) {
        // Skips the work when progress is already at the target and idle.
        if (Float.compare(progress, target) == 0 && (levelAnimator == null || !levelAnimator.isRunning())) {
            return;
        }
        // Keeps a running animation that already heads to this target, so per-sample calls from
        // setTilt do not restart it.
        if (levelAnimator != null && levelAnimator.isRunning()
                && targetProgress != null && Float.compare(targetProgress, target) == 0) {
            return;
        }
        cancelProgressAnimation();
        targetProgress = target;
        // Starts from the current progress, so a change of target mid-animation continues
        // smoothly.
        levelAnimator = ValueAnimator.ofFloat(progress, target);
        levelAnimator.setDuration(220);
        levelAnimator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        levelAnimator.start();
    }

    public final void cancelProgressAnimation() {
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
        // Pose suppression and inactivity both hide the view with GONE.
        boolean shouldShow = active && !suppressedByPose;
        setVisibility(shouldShow ? VISIBLE : GONE);
        if (shouldShow) {
            invalidate();
        }
    }
}
