/*
 * A horizontally scrolling ruler of evenly spaced ticks that selects a ratio between minRatio and
 * maxRatio. After the ratio and width-mode setters, callers must run measureRuler, which derives
 * the tick count, the total ruler width, the view width and the scroll bounds, then scrolls to the
 * start. Ticks are drawn at fixed content positions, and the view's scrollX shifts them. Dragging
 * in onTouchEvent or calling updateProgress moves scrollX. Scroll position maps linearly to a
 * progress from 0 to 1 and to a one-decimal ratio string, which dragging reports to
 * SeekChangedListener.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvizo.common.utils.DisplayUtils;
import com.renvizo.common.utils.SkinUtils;

import java.text.DecimalFormat;

public class FocusDistanceRuler extends View {
    public final Paint majorPaint, minorPaint;
    //一共有多少根线
    public int lineCount;
    public int minScrollX, maxScrollX;
    public final DecimalFormat decimalFormat;
    public float touchStartRawX;
    public int touchStartScrollX;
    /**
     * Ticks per whole unit of ratio, so the tick count is the ratio span times 10.
     */
    public final int unitSteps = 10;// 每多少刻度为一个单位
    public int maxRatio = 8;
    public float minRatio = 1;
    //每根线的宽度
    public final int lineWidth;
    //每根线的高度
    public int lineHeight;
    //每根线的间隔
    public int lineSpacing;

    /**
     * When true, the width comes from layout params and the tick count uses minRatio. When false,
     * the width is clamped from half the ruler width and the count assumes a minimum of 1.
     */
    public boolean useLayoutWidth;

    public int rulerWidth;

    /**
     * Values above 0 make every paintModulo-th tick major; 0 or less falls back to every 4th tick.
     */
    public int paintModulo;

    public SeekChangedListener seekListener;
    /**
     * Set by measureRuler and forced as the exact measured width when useLayoutWidth is false. It
     * is 0 until measureRuler runs.
     */
    public int viewWidth;

    public FocusDistanceRuler(Context context) {
        this(context, null);
    }

    public FocusDistanceRuler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        decimalFormat = new DecimalFormat("0.0");
        majorPaint = new Paint();
        majorPaint.setAntiAlias(true);
        majorPaint.setColor(Color.WHITE);

        minorPaint = new Paint();
        minorPaint.setAntiAlias(true);
        minorPaint.setColor(Color.WHITE);
        // This second call replaces white with half-transparent white, so minor ticks draw dimmer
        // than major ones.
        minorPaint.setColor(Color.parseColor("#80ffffff"));
        //每根线的宽度
        lineWidth = DisplayUtils.dpToPx(getContext(), 1.34f);
        lineHeight = DisplayUtils.dpToPx(getContext(), 10.5f);
        //选中线的高度
        int minorLineHeight = DisplayUtils.dpToPx(getContext(), 10.5f);
        //每根线的间隔
        lineSpacing = DisplayUtils.dpToPx(getContext(), 21.23f);

        if (SkinUtils.isFilmSkinEnabled()) {
            setClipToOutline(true);
        }
    }

    public void setColor(int color) {
        majorPaint.setColor(color);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int startOffset = -getScrollX();
        Logger2.d("FocusDistanceRuler","onDraw startOffset:"+startOffset,null);
        Logger2.d("FocusDistanceRuler","mLineNum = "+lineCount,null);
        for (int i = 0; i < lineCount + 1; i++) {
            Paint paint = getLinePaint(i);
            // Tick i spans x from i*(spacing+width) to that plus width, centred vertically. View
            // drawing already offsets the canvas by scrollX. For example, with spacing 42px and
            // width 3px, tick 2 spans 90 to 93.
            canvas.drawRect(i * (lineSpacing + lineWidth), (height - lineHeight) / 2
                    , i * (lineWidth + lineSpacing) + lineWidth
                    , (height - lineHeight) / 2 + lineHeight, paint);
        }
    }

    private Paint getLinePaint(int lineIndex) {
        if(paintModulo > 0){
            // For example, with paintModulo 10, ticks 0, 10 and 20 use majorPaint and all others
            // use minorPaint.
            return lineIndex % paintModulo == 0 ? majorPaint : minorPaint;
        }

        return lineIndex % 4 == 0 ? majorPaint : minorPaint;
    }

    public void setUseLayoutHeight(boolean useLayoutHeight) {
        // Passing false changes nothing. With true, the tick height becomes the layout-params
        // height, so layout params must already be set.
        if(useLayoutHeight && getLayoutParams() != null){
            lineHeight = getLayoutParams().height;
            invalidate();
        }
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        invalidate();
    }

    public void setPaintModulo(int paintModulo) {
        this.paintModulo = paintModulo;
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!useLayoutWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void measureRuler() {
        if (useLayoutWidth) {
            // With maxRatio 8 and minRatio 1, both branches give 70. The layout branch honours a
            // fractional minRatio, for example 0.5 gives 75 after truncation, while the other
            // branch always subtracts 1.
            lineCount = (int) ((maxRatio - minRatio) * unitSteps);
        } else {
            lineCount = (maxRatio - 1) * unitSteps;
        }
        // Total content length: gaps plus tick widths. For example, 70 × 42 + 71 × 3 = 3153px.
        rulerWidth = lineCount * lineSpacing + (lineCount + 1) * lineWidth;
        final int halfRulerWidth = rulerWidth / 2;
        if (useLayoutWidth) {
            // Uses the raw layout-params width, so layout params must exist and hold a pixel size.
            viewWidth = getLayoutParams().width;
        } else {
            int minWidth = DisplayUtils.dpToPx(getContext(), 100);
            int maxWidth = DisplayUtils.dpToPx(getContext(), 225);
            // Half the ruler width is clamped into the range 100dp to 225dp. For example, 3153 / 2
            // = 1576px exceeds 225dp at typical densities, so the width becomes 225dp.
            viewWidth = halfRulerWidth < minWidth ? minWidth : Math.min(halfRulerWidth, maxWidth);
        }
        Logger2.d("FocusDistanceRuler", "calculate mWidth = " + viewWidth, null);
        // At minScrollX, content x = 0 (the first tick) sits at the view's centre. At maxScrollX,
        // the ruler's right end sits there.
        minScrollX = -(viewWidth) / 2;
        maxScrollX = minScrollX + rulerWidth;
        setScrollX(minScrollX);
        // Needed so onMeasure picks up the new viewWidth.
        requestLayout();
    }

    public int getRulerWidth() {
        return rulerWidth;
    }

    /**
     * Maps progress linearly to a ratio and a scroll position; both branches are identical. For
     * example, progress 0.5 with ratio range 1 to 8 returns "4.5" and scrolls to minScrollX +
     * rulerWidth / 2. Progress is not clamped.
     */
    public final String updateProgress(float progress) {
        Logger2.d("FocusDistanceRuler","updateProgress progress:"+progress,null);
        String mStr = null;
        if (useLayoutWidth) {
            float ratio = (maxRatio - minRatio) * progress + minRatio;
            mStr = decimalFormat.format(ratio);
            setScrollX((int) (minScrollX + (maxScrollX - minScrollX) * progress));
        } else {
            float ratio = (maxRatio - minRatio) * progress + minRatio;
            mStr = decimalFormat.format(ratio);
            setScrollX((int) (minScrollX + (maxScrollX - minScrollX) * progress));
        }
        return mStr;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger2.d("FocusDistanceRuler","onTouchEvent: ACTION_DOWN",null);
                // Moves are measured against this raw start X and start scroll, so each move
                // computes an absolute position instead of adding up small deltas.
                touchStartRawX = event.getRawX();
                touchStartScrollX = getScrollX();
                if (seekListener != null) {
                    seekListener.onSeekStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = event.getRawX() - touchStartRawX;
                // Dragging right (positive diffX) lowers scrollX, so the ticks follow the finger.
                // The result is then clamped to the scroll bounds.
                int distance = touchStartScrollX + (int) -diffX;
                if (distance < minScrollX) {
                    distance = minScrollX;
                } else if (distance > maxScrollX) {
                    distance = maxScrollX;
                }
                // Because maxScrollX - minScrollX equals rulerWidth, this is the fraction of the
                // range. For example, an offset of 1576 out of 3153 gives about 0.5, hence ratio
                // 4.5.
                float progress = ((float) distance - minScrollX) / rulerWidth;
                float ratio = (maxRatio - minRatio) * progress + minRatio;
                Logger2.d("FocusDistanceRuler","diff x:"+diffX+",progress:"+progress,null);
                String mStr = decimalFormat.format(ratio);
                if (seekListener != null) {
                    seekListener.onSeekChanged(mStr, progress);
                }
                setScrollX(distance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (seekListener != null) {
                    seekListener.onSeekEnd();
                }
                break;
        }
        // Returns true for every event, so this view keeps the whole gesture.
        return true;
    }

    /**
     * Setters only store values; call measureRuler afterwards to rebuild the tick count and
     * bounds.
     */
    public void setMaxRatio(int maxRatio) {
        this.maxRatio = maxRatio;
    }

    public void setMinRatio(float minRatio) {
        this.minRatio = minRatio;
    }

    public void setUseLayoutWidth(boolean useLayoutWidth) {
        this.useLayoutWidth = useLayoutWidth;
    }

    public void setSeekChangedListener(SeekChangedListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * onSeekChanged receives the formatted ratio and the 0–1 progress (in the parameter named
     * ratio). onSeekEnd has an empty default, so listeners need not implement it.
     */
    public interface SeekChangedListener {

        void onSeekStart();

        void onSeekChanged(String mRatio, float ratio);

        default void onSeekEnd() {
        }
    }
}
