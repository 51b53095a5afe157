/*
 * Draws a fixed-size rounded thumb near the right edge of a RecyclerView to show how far the list
 * has scrolled vertically. onScrolled turns the current scroll offset into a fraction, stores it
 * in scrollFraction and invalidates. onDraw then places the thumb along the view height by that
 * fraction, and draws nothing while the content fits inside the view.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.DensityUtils;

/**
 * 外显滚动条的recyclerView
 */
public class CustomScrollBarRecyclerView extends RecyclerView {

    /**
     * Written by onScrolled and read by onDraw: 0 puts the thumb at the top and 1 puts it at the
     * bottom of the view.
     */
    public float scrollFraction = 0;

    /**
     * The thumb dimensions are converted from dp to pixels once, when the view is constructed.
     */
    public final int thumbHeight = DensityUtils.dpToPx(getContext(), 93.41f);
    public final int thumbWidth = DensityUtils.dpToPx(getContext(), 4.4f);
    public final int cornerRadius = DensityUtils.dpToPx(getContext(), 10.5f);

    public final Paint thumbPaint = new Paint();

    public CustomScrollBarRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomScrollBarRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(0x10FFFFFF); // 设置滚动条颜色
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewHeight = getHeight();

        int contentHeight = computeVerticalScrollRange();

        //未超一个屏幕 不绘制滚动条
        if (contentHeight <= viewHeight) {
            return;
        }

        // The thumb travels over the height left after its own height; for example, with a view
        // 1000px tall, a thumb 280px tall and a fraction of 0.5, the top is 360.
        float thumbTop = scrollFraction * (viewHeight - thumbHeight);

        //减去滚动条 自身宽度 在减去 离边缘的距离
        int margin = DensityUtils.dpToPx(getContext(), 4);
        float left = getWidth() - thumbWidth - margin;
        float right = getWidth() - margin;
        canvas.drawRoundRect(left, thumbTop, right, thumbTop + thumbHeight, cornerRadius, cornerRadius,
                         thumbPaint);
    }

    @Override
    public final void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int totalHeight = computeVerticalScrollRange();
        int viewHeight = computeVerticalScrollExtent();
        int scrollOffset = computeVerticalScrollOffset();
        // Offset divided by the scrollable distance; for example, range 3000, extent 1000 and
        // offset 1000 give 1000 / 2000 = 0.5.
        scrollFraction = (float) scrollOffset / (totalHeight - viewHeight);
        invalidate();
    }

}
