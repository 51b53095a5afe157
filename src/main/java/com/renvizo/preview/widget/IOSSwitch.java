/*
 * Draws a rounded on/off switch: a centered pill track and a circular thumb whose position and
 * color follow a progress value from 0 (off) to 1 (on). A tap ends in setChecked, which flips the
 * state, animates progress toward the new end with a ValueAnimator (or sets it at once), and calls
 * the listener. onMeasure and onSizeChanged fill in density-scaled default sizes when none are
 * set. onDraw reads those sizes and the progress value on every frame.
 */
package com.renvizo.preview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

public class IOSSwitch extends View {
    // 轨道颜色 - 半透明白色
    public final int trackColor = Color.argb(20, 255, 255, 255);
    // 开启时的滑块颜色 - 黄色
    public final int thumbOnColor = Color.parseColor("#FFFF31");
    public final int thumbOffColor = Color.argb(51, 255, 255, 255);
    
    // 状态
    public boolean checked;
    /**
     * Gates the tap toggle in onTouchEvent. setChecked clears it when an animation ends or when
     * the state is set without animation.
     */
    public boolean dragging;
    /**
     * Thumb position and color from 0 to 1. It is written by setChecked and the animator's update
     * listener, and read in onDraw.
     */
    public float progress;
    public ValueAnimator animator;
    
    // 尺寸相关
    public int trackWidth;
    public int trackHeight;
    public int thumbMargin;
    public int thumbSize;
    
    // 画笔
    public final Paint trackPaint;
    public final Paint thumbPaint;
    
    // 监听器
    public OnCheckedChangeListener checkedChangeListener;

    public IOSSwitch(Context context) {
        this(context, null);
    }

    public IOSSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A plain View may skip onDraw by default; clearing the flag makes sure the track and
        // thumb are drawn.
        setWillNotDraw(false);
        
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        
        checked = false;
        progress = 0f;
        
        // 设置最小尺寸
        setMinimumWidth(132);
        setMinimumHeight(78);
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 如果未设置尺寸，使用默认值
        if (trackWidth == 0 || trackHeight == 0) {
            float density = getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2 this gives
            // a track of 88 by 52 px, a thumb of 48 px, and a margin of (52 - 48) / 2 = 2 px.
            trackWidth = (int) (44 * density + 0.5f);
            trackHeight = (int) (26 * density + 0.5f);
            thumbSize = (int) (24 * density + 0.5f);
            thumbMargin = (trackHeight - thumbSize) / 2;
        }
        
        // resolveSize returns the exact size when the parent fixes it, the smaller of the two
        // under an AT_MOST limit, and the track size otherwise.
        int width = resolveSize(trackWidth, widthMeasureSpec);
        int height = resolveSize(trackHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
    
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // 如果未设置尺寸，使用默认值
        if (trackWidth == 0 || trackHeight == 0) {
            float density = getResources().getDisplayMetrics().density;
            trackWidth = (int) (44 * density + 0.5f);
            trackHeight = (int) (26 * density + 0.5f);
            thumbSize = (int) (24 * density + 0.5f);
            thumbMargin = (trackHeight - thumbSize) / 2;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        
        if (width <= 0 || height <= 0 || trackWidth <= 0 || trackHeight <= 0) {
            return;
        }
        
        // 计算轨道位置
        int left = (width - trackWidth) / 2;
        // The track is centered in the view. If the view is smaller than the track, left and top
        // go negative and the track extends past the edges.
        int top = height / 2 - trackHeight / 2;
        int right = left + trackWidth;
        int bottom = top + trackHeight;
        
        // 绘制轨道
        trackPaint.setColor(trackColor);
        float cornerRadius = trackHeight / 2f;
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, trackPaint);
        
        // 计算滑块位置
        float thumbStartX = left + thumbMargin;
        float thumbEndX = right - thumbMargin - thumbSize;
        // The thumb travels linearly between the margins. With left 0, track 88, margin 2 and
        // thumb 48, the thumb's left edge runs from 2 to 38, so progress 0.5 puts it at 20.
        float thumbX = thumbStartX + (thumbEndX - thumbStartX) * progress;
        
        // 插值计算滑块颜色
        int thumbColor = interpolateColor(thumbOffColor, thumbOnColor, progress);
        thumbPaint.setColor(thumbColor);
        
        // 绘制滑块
        canvas.drawCircle(thumbX + thumbSize / 2f, height / 2, thumbSize / 2f, thumbPaint);
    }
    
    /**
     * 插值计算两个颜色之间的颜色
     */
    private int interpolateColor(int fromColor, int toColor, float progress) {
        // Each channel is shifted down and masked to 0..255, so sign extension of the alpha byte
        // does not matter, then moved linearly. For example, alpha 51 to 255 at progress 0.5 gives
        // 51 + 204 * 0.5 = 153.
        int alpha = (int) (((fromColor >> 24) & 0xFF) + (((toColor >> 24) & 0xFF) - ((fromColor >> 24) & 0xFF)) * progress);
        int red = (int) (((fromColor >> 16) & 0xFF) + (((toColor >> 16) & 0xFF) - ((fromColor >> 16) & 0xFF)) * progress);
        int green = (int) (((fromColor >> 8) & 0xFF) + (((toColor >> 8) & 0xFF) - ((fromColor >> 8) & 0xFF)) * progress);
        int blue = (int) (((fromColor) & 0xFF) + (((toColor) & 0xFF) - ((fromColor) & 0xFF)) * progress);
        
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        
        switch (event.getAction()) {
            // Consuming DOWN is what makes this view receive the later UP.
            case MotionEvent.ACTION_DOWN:
                // 不记录初始X坐标，使用简单的点击处理
                return true;
                
            // Toggling happens on UP; other actions fall through to View's default handling.
            case MotionEvent.ACTION_UP:
                // 如果没有拖动，直接切换状态
                if (!dragging) {
                    setChecked(!checked, true);
                }
                return true;
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * 设置开关状态
     */
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }
    
    /**
     * 设置开关状态，可选是否使用动画
     */
    public void setChecked(boolean checked, boolean animate) {
        // Setting the current state again is a no-op and does not call the listener.
        if (this.checked == checked) {
            return;
        }
        
        this.checked = checked;
        
        // 取消之前的动画
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        
        if (animate) {
            float targetProgress = checked ? 1f : 0f;
            // Starting from the current progress rather than 0 or 1 lets a reversal midway run
            // back from wherever the thumb is.
            animator = ValueAnimator.ofFloat(progress, targetProgress);
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    dragging = false;
                    // 确保动画结束时重绘
                    invalidate();
                }
            });
            animator.start();
        } else {
            dragging = false;
            progress = checked ? 1f : 0f;
            invalidate();
        }

         // The listener is told as soon as the state changes, before any animation finishes, and
         // also for calls made from code.
         if(checkedChangeListener!=null){
             checkedChangeListener.onCheckedChanged(IOSSwitch.this, this.checked);
        }
    }

    
    /**
     * 设置状态变化监听器
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }
    
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 确保动画在视图卸载时直接结束到目标状态
        if (animator != null && animator.isRunning()) {
            // end() jumps the animator to its final value, so the update listener sets progress to
            // the target before detaching completes.
            animator.end();
        }
    }
    
    /**
     * 状态变化监听器接口
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(IOSSwitch view, boolean isChecked);
    }
}
