/*
 * RecyclerView decoration that paints a strip behind the items. A background drawable covers the
 * whole list, then a translucent dark layer is drawn over it with a row of small rounded holes
 * punched through near the top. The holes are spaced by dot width plus gap and phased from the
 * first visible child's left edge, so they move with the items while the list scrolls. Every item
 * also gets a fixed top and right offset.
 */
package com.renvizo.preview.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;

public class FilmFilterItemDecoration extends RecyclerView.ItemDecoration {
    public final Drawable background;
    public final Paint bgPaint;
    public final Paint holePaint;
    public final int dotWidth;
    public final int dotHeight;
    public final int dotGap;
    public final int topOffset;
    public final int rightOffset;
    public final float cornerRadius;

    public FilmFilterItemDecoration(FragmentActivity fragmentActivity) {
        background = ContextCompat.getDrawable(fragmentActivity, R.drawable.preview_bg_mask_tab_slider);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0x4D000000);
        bgPaint.setStyle(Paint.Style.FILL);
        holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setColor(0xFFFFFFFF);
        holePaint.setStyle(Paint.Style.FILL);
        // DST_OUT clears destination pixels wherever this paint draws, so each rounded rect
        // becomes a hole in the dark fill; only the paint's alpha matters.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        dotWidth = DensityUtils.dpToPx(fragmentActivity, 5);
        dotHeight = DensityUtils.dpToPx(fragmentActivity, 5);
        dotGap = DensityUtils.dpToPx(fragmentActivity, 12);
        topOffset = DensityUtils.dpToPx(fragmentActivity, 2);
        rightOffset = DensityUtils.dpToPx(fragmentActivity, 8);
        cornerRadius = DensityUtils.dpToPx(fragmentActivity, 1);
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets the same right and top gap, whatever its position.
        outRect.right = rightOffset;
        outRect.top = topOffset;
    }

    @Override
    public final void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // With no children nothing is drawn, not even the background.
        if (parent.getChildCount() == 0) return;
        int recyclerHeight = parent.getHeight();
        int recyclerWidth = parent.getWidth();
        View firstChild = parent.getChildAt(0);
        // The hole centre line is 4dp down plus half a hole, so each hole's top edge sits at 4dp.
        int y = DensityUtils.dpToPx(parent.getContext(), 4.0f) + (dotHeight / 2);
        int bottomMargin = DensityUtils.dpToPx(parent.getContext(), 4.0f);
        int radius = dotHeight / 2;
        int itemWidth = firstChild.getLeft();
        int startX_RV = parent.getPaddingLeft() - itemWidth;
        // Align the punched holes with the scroll position, starting two steps off screen
        int leftSkip = -(startX_RV % (dotWidth + dotGap));
        leftSkip -= (dotWidth + dotGap) * 2;
        // Drawing runs two steps past the right edge, so no hole is missing there either.
        int endX_RV = recyclerWidth + (dotWidth + dotGap) * 2;
        if (background != null) {
            background.setBounds(0, 0, recyclerWidth, recyclerHeight);
            background.draw(c);
        }
        // The layer keeps DST_OUT from punching through the background drawable; only the dark
        // fill gets holes, and the background shows through them.
        int saveCount = c.saveLayer(0, 0, recyclerWidth, recyclerHeight, null);
        c.drawRect(0, 0, recyclerWidth, recyclerHeight, bgPaint);
        float drawX = leftSkip;
        while (drawX <= endX_RV) {
            RectF r = new RectF(
                    drawX,
                    y - dotHeight / 2f,
                    drawX + dotWidth,
                    y + dotHeight / 2f
            );
            c.drawRoundRect(r, cornerRadius, cornerRadius, holePaint);
            drawX += dotWidth + dotGap;
        }
        c.restoreToCount(saveCount);
    }
}
