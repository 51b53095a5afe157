/*
 * Draws a horizontal playback progress bar on a Canvas and turns touch drags into playback times.
 * Outside code sets duration, position and buffered position, and each setter calls invalidate.
 * onDraw maps each time onto the view's width as played, buffered and unplayed track pieces. A
 * touch gesture sets scrubbing, tracks scrubPosition and reports to one ScrubListener. While
 * scrubbing, onDraw uses scrubPosition and the dragging sizes, and animateScrubber animates
 * measuredHeight, which onMeasure forces as the view height. Nothing is drawn and no touch is
 * taken while duration is zero or negative.
 */
package com.renvizo.preview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvizo.common.utils.AppContextUtils;
import com.renvizo.common.utils.DensityUtils;

public class CustomTimeBar extends View {

    /**
     * The unplayed and buffered paints share a default colour of white at alpha 0x4D, about 30%.
     * The buffered rect is drawn over the unplayed track, so the overlap looks brighter. Played is
     * solid white.
     */
    public final Paint playedPaint;
    public final Paint unplayedPaint;
    public final Paint bufferedPaint;
    public final Paint scrubberPaint;

    // --- 尺寸参数 (单位: px) ---
    public float barHeight = 2f;
    /**
     * These sizes are raw pixels with no density scaling. onDraw picks the Dragging variant while
     * scrubbing is true and the plain one otherwise.
     */
    public float barHeightDragging = 6f;
    public float scrubberSize = 8f;
    public float scrubberSizeDragging = 16f;

    /**
     * The 30 and 46 defaults are replaced in the constructor by dp-converted values. They are the
     * two ends of the height animation.
     */
    public int scrubberMinSize = 30;
    public int scrubberMaxSize = 46;
    /**
     * onMeasure forces this as the exact view height, and animateScrubber rewrites it on each
     * frame.
     */
    public int measuredHeight = scrubberMinSize;

    /**
     * All three times share one unit with scrubPosition and the values given to the listener.
     * onDraw scales them by width / duration.
     */
    public long duration;
    public long position;
    public long bufferedPosition;

    /**
     * scrubbing is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. During that span onDraw
     * shows scrubPosition instead of position.
     */
    public boolean scrubbing = false;
    public long scrubPosition = 0;

    public ScrubListener scrubListener;
    /**
     * The current animator is kept so that a new one can cancel it before both write
     * measuredHeight.
     */
    public ValueAnimator scrubAnimator;
    public final TextPaint timeTextPaint;

    public static final int DEFAULT_FLAGS = 0;

    public CustomTimeBar(Context context) {
        this(context, null);
    }

    public CustomTimeBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTimeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playedPaint.setColor(Color.WHITE);

        unplayedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unplayedPaint.setColor(0x4DFFFFFF);

        bufferedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bufferedPaint.setColor(0x4DFFFFFF);

        scrubberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrubberPaint.setColor(0x00FFFFFF);
        timeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(Color.WHITE);
        // Converts 12sp to pixels and rounds to the nearest integer by adding 0.5 before the int
        // cast. For example, a scaledDensity of 2.75 gives 33.5, which casts to 33.
        timeTextPaint.setTextSize((int) (12f * AppContextUtils.getAppContext().getResources().getDisplayMetrics().scaledDensity + 0.5f));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        scrubberMinSize = DensityUtils.dp2px(getContext(), 30);
        scrubberMaxSize = DensityUtils.dp2px(getContext(), 46);
        // measuredHeight must be reset because its field initializer ran earlier, with the 30px
        // default.
        measuredHeight = scrubberMinSize;
    }

    /**
     * Replaces any earlier listener, since only one is kept. Passing null stops the callbacks.
     */
    public void addListener(ScrubListener listener) {
        this.scrubListener = listener;
    }

    public void setUnplayedColor(int color) {
        unplayedPaint.setColor(color);
        invalidate();
    }

    public void setPlayedColor(int color) {
        playedPaint.setColor(color);
        invalidate();
    }

    public void setBufferedColor(int color) {
        bufferedPaint.setColor(color);
        invalidate();
    }

    public void setBarHeight(float height) {
        this.barHeight = height;
        invalidate();
    }

    public void setBarHeightDragging(float heightDragging) {
        this.barHeightDragging = heightDragging;
        invalidate();
    }

    public void setScrubberSize(float size) {
        this.scrubberSize = size;
        invalidate();
    }

    public void setScrubberSizeDragging(float sizeDragging) {
        this.scrubberSizeDragging = sizeDragging;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    /**
     * Cancels a running animation first, so a quick touch-and-release reverses smoothly. Over 200
     * ms, each frame writes measuredHeight and calls requestLayout, which leads onMeasure to apply
     * the new height.
     */
    public final void animateScrubber(int start, int end) {
        if (scrubAnimator != null) {
            scrubAnimator.cancel();
        }
        scrubAnimator = ValueAnimator.ofInt(start, end);
        scrubAnimator.setDuration(200);
        scrubAnimator.addUpdateListener(animation -> {
            measuredHeight = (int) animation.getAnimatedValue();
            requestLayout();
        });
        scrubAnimator.start();
    }

    /**
     * Clamps x to the range 0 to width, takes it as a fraction of the width and truncates fraction
     * times duration. With width 1000 and duration 60000, x=250 gives 15000, x=-10 gives 0 and
     * x=1200 gives 60000. A zero width gives 0.
     */
    public final long getPositionForX(float x) {
        float clampedX = Math.max(0, Math.min(getWidth(), x));
        float ratio = getWidth() > 0 ? clampedX / getWidth() : 0;
        return (long) (ratio * duration);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced, with EXACTLY measuredHeight, so the parent's height
        // constraint is ignored. Width follows the default View measuring.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means Android sends no later events of that gesture to
        // this view.
        if (duration <= 0) return false;
        float x = event.getX();
        switch (event.getAction()) {
            // Starts a scrub by growing the bar, telling the listener the start time and redrawing
            // at that time.
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                scrubPosition = getPositionForX(x);
                animateScrubber(scrubberMinSize, scrubberMaxSize);
                Log.e("tell", "onTouchEvent: " );
                if (scrubListener != null) {
                    scrubListener.onScrubStart(this, scrubPosition);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // MOVE events update the bar only inside a scrub started here, and fromUser is
                // always reported as true.
                if (scrubbing) {
                    scrubPosition = getPositionForX(x);
                    if (scrubListener != null) {
                        scrubListener.onScrubMove(this, scrubPosition, true);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stop time comes from this event's x, not the last scrubPosition. The
                // canceled flag is true only for ACTION_CANCEL. Once scrubbing is false, drawing
                // goes back to position, which shows its old value until setPosition is called.
                if (scrubbing) {
                    scrubbing = false;
                    long newPosition = getPositionForX(x);
                    animateScrubber(scrubberMaxSize, scrubberMinSize);
                    if (scrubListener != null) {
                        scrubListener.onScrubStop(this, newPosition, event.getAction() == MotionEvent.ACTION_CANCEL);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * If the rect is no wider than one diameter, it draws a circle of radius min(width/2, radius)
     * at the rect's centre. Otherwise it draws a path with a square right end and a half-circle
     * left end, sweeping 180° from the bottom (90°) to the top. onDraw calls it only when played ≤
     * 2·radius, so there only the circle branch runs.
     */
    public static void drawCapsule(Canvas canvas, RectF rect, float radius, Paint paint) {
        if (rect.width() <= radius * 2) {
            canvas.drawCircle((rect.left + rect.right) / 2f, (rect.top + rect.bottom) / 2f, Math.min(rect.width() / 2, radius), paint);
        } else {
            Path path = new Path();
            path.moveTo(rect.left + radius, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.left + radius, rect.bottom);
            path.arcTo(new RectF(rect.left, rect.top, rect.left + radius * 2, rect.bottom), 90, 180, false);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (duration <= 0) {
            return;
        }

        float width = getWidth();
        float height = getHeight();

        float currentBarHeight = scrubbing ? barHeightDragging : barHeight;
        float currentScrubberSize = scrubbing ? scrubberSizeDragging : scrubberSize;
        // The drawn time follows the finger during a drag and the player otherwise.
        long currentPosition = scrubbing ? scrubPosition : position;

        float barCenterY = height / 2f;
        float barTop = barCenterY - currentBarHeight / 2f;
        float barBottom = barCenterY + currentBarHeight / 2f;

        // 右侧铺满到宽度
        final float progressEndX = width;

        // The float cast prevents integer division. For example, position 30000, duration 120000
        // and width 1000 give x = 250. The result is not clamped, so a position past duration
        // gives played > width, which the played ≥ progressEndX branch handles.
        float played = duration > 0 ? (float) currentPosition * width / duration : 0;
        float buffered = duration > 0 ? (float) bufferedPosition * width / duration : 0;

        // Using half the bar height as the corner radius makes each rounded end a full semicircle.
        float radius = currentBarHeight / 2f;
        // 1. 绘制未播放部分 (白透明底)
        if (played < progressEndX) {
            // The unplayed track runs from the played edge to the right edge. With nothing played
            // it is a fully rounded rect. Otherwise its left end is square, to meet the played
            // piece, and its right end is a 180° arc from the top (-90°) to the bottom.
            RectF unplayedRect = new RectF(played, barTop, progressEndX, barBottom);
            if (played <= 0) { // 如果完全没播，两边都要是圆角
                canvas.drawRoundRect(unplayedRect, radius, radius, unplayedPaint);
            } else { // 播了一点，只画右边圆角
                Path path = new Path();
                path.moveTo(unplayedRect.left, unplayedRect.top);
                path.lineTo(unplayedRect.right - radius, unplayedRect.top);
                path.arcTo(new RectF(unplayedRect.right - radius * 2, unplayedRect.top, unplayedRect.right, unplayedRect.bottom), -90, 180, false);
                path.lineTo(unplayedRect.left, unplayedRect.bottom);
                path.close();
                canvas.drawPath(path, unplayedPaint);
            }
        }
        // 2. 绘制缓冲部分
        if (buffered > played && played > 0) {
            RectF bufferedRect = new RectF(played, barTop, buffered, barBottom);
            canvas.drawRect(bufferedRect, bufferedPaint);
        }
        // 3. 绘制已播放部分 (白色进度)，胶囊形状
        if (played > 0) {
            // rect 从 0 开始，直到播放指针的位置
            RectF playedRect = new RectF(0, barTop, played, barBottom);

            // When played reaches or passes the width, the played rect is a fully rounded track,
            // the same shape as the empty unplayed track.
            if (played >= progressEndX) {
                // 情况 A：进度条已经铺满了整个轨道，画两边都是圆角的大胶囊
                canvas.drawRoundRect(playedRect, radius, radius, playedPaint);
            } else {
                // 情况 B：进度条还没铺满，是胶囊进度
                if (played <= radius * 2) { // 进度太短，画圆点
                    // For example, with bar height 2 (radius 1) and played = 1.5, this draws a
                    // circle of radius 0.75 centred at x = 0.75.
                    drawCapsule(canvas, playedRect, radius, playedPaint);
                } else {
                    // 进度适中，两端都是圆角
                    Path path = new Path();
                    // 左侧从圆角切线开始
                    path.moveTo(playedRect.left + radius, playedRect.top);
                    // Traces a round-ended capsule: top edge, a right half-circle from top to
                    // bottom, bottom edge, then a left half-circle from bottom back to top.
                    path.lineTo(playedRect.right - radius, playedRect.top);
                    path.arcTo(new RectF(playedRect.right - radius * 2, playedRect.top, playedRect.right, playedRect.bottom), -90, 180, false);
                    path.lineTo(playedRect.left + radius, playedRect.bottom);
                    path.arcTo(new RectF(playedRect.left, playedRect.top, playedRect.left + radius * 2, playedRect.bottom), 90, 180, false);
                    path.close();
                    canvas.drawPath(path, playedPaint);
                }
            }
        }
        // 4. 绘制滑块 (Scrubber)
        if (played > 0) {
            // The scrubber is centred on the played edge, with its diameter set by the current
            // scrubber size. Its default paint has alpha 0, so it does not show until
            // scrubberPaint's colour is changed.
            canvas.drawCircle(played, barCenterY, currentScrubberSize / 2f, scrubberPaint);
        }
    }

    public void setOnTouchListener(TouchListener listener) {

    }

    /**
     * Callbacks come from onTouchEvent: start on ACTION_DOWN, move on ACTION_MOVE during a scrub,
     * and stop on ACTION_UP or ACTION_CANCEL. Positions are in duration's unit.
     */
    public interface ScrubListener {

        void onScrubStart(CustomTimeBar timeBar, long position);

        void onScrubMove(CustomTimeBar timeBar, long position, boolean fromUser);

        void onScrubStop(CustomTimeBar timeBar, long position, boolean canceled);
    }

    public interface TouchListener {

    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }
}
