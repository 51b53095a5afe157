/*
 * Draws a number wheel with its own renderer. The superclass onDraw still runs, but under an empty
 * clip. Then up to seven rows around the current position are painted, each with alpha, size,
 * weight and vertical position that depend on the row's fractional distance from the center. The
 * drawing reads scrollOffset, which the forwarding listener records. For that reason, initStyle
 * and setOnWheelChangedListener both keep the forwarding listener attached to the superclass, and
 * it passes every callback on to the outside listener. The visible item count is pinned to five
 * because onDraw divides the content height by five.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;
import com.github.gzuliyujiang.wheelview.widget.WheelView;
import com.renvizo.common.R;

public class FittingDateTimeWheelView extends NumberWheelView {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    public final Typeface regularTypeface = createTypeface(400);
    public final Typeface mediumTypeface = createTypeface(500);

    public float selectedTextSize;
    public float middleTextSize;
    public float textSize;
    public float centerOffset;
    public float edgeOffset;
    /**
     * Outside listener; it may be null, in which case callbacks stop at the forwarding listener.
     */
    public u0.a_2 changeListener;
    /**
     * Last value from the onWheelScrolled callback. onDraw divides it by itemHeight, so it is measured in the
     * same units as the row height.
     */
    public int scrollOffset;

    public FittingDateTimeWheelView(Context context) {
        this(context, null);
    }

    public FittingDateTimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public FittingDateTimeWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    /**
     * API 28 and up can request a numeric weight directly. Older versions fall back to named
     * families, with any weight of 500 or more mapped to the medium family.
     */
    public static Typeface createTypeface(int weight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Typeface.create(Typeface.SANS_SERIF, weight, false);
        }
        return Typeface.create(weight >= 500 ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Empty clip: the superclass onDraw runs but leaves no pixels. The finally block restores
        // the canvas even if that call throws.
        int saved = canvas.save();
        canvas.clipRect(0, 0, 0, 0);
        try {
            super.onDraw(canvas);
        } finally {
            canvas.restoreToCount(saved);
        }
        // Five rows share the padded height, e.g. 250px with no padding gives itemHeight 50. A
        // zero height, no items or no usable width stops drawing here.
        int itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 5;
        int itemCount = getItemCount();
        if (itemHeight <= 0 || itemCount == 0 || getWidth() <= getPaddingLeft() + getPaddingRight()) {
            return;
        }
        // 中心项的虚拟 index 由当前位置与滚动偏移 scrollOffset 共同折算，前后各绘制 3 项。
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        // Integer division truncates toward zero. With currentPosition = 10, itemHeight 50 and scrollOffset -60,
        // pivotIndex = 10 - (-1) = 11, so rows 8 to 14 are considered.
        int pivotIndex = currentPosition - scrollOffset / itemHeight;
        int clipSave = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        try {
            for (int i = pivotIndex - 3; i <= pivotIndex + 3; i++) {
                int selectedIndex = itemCount > 0 ? i : -1;
                if (itemCount > 0) {
                    // When cyclic is true, indices wrap: -1 with 20 items becomes 19, and the += is
                    // needed because Java's % keeps the sign. Otherwise, rows outside
                    // 0..itemCount-1 are skipped.
                    if (cyclic) {
                        selectedIndex = selectedIndex % itemCount;
                        if (selectedIndex < 0) {
                            selectedIndex += itemCount;
                        }
                    } else if (selectedIndex < 0 || selectedIndex >= itemCount) {
                        selectedIndex = -1;
                    }
                }
                if (selectedIndex < 0) {
                    continue;
                }
                int currentItemIndex = currentPosition;
                int currentItemOffset = scrollOffset;
                float itemScrollVal = itemHeight <= 0 ? 0 : (currentItemOffset / (float) itemHeight);
                // Continuing the example, row 11 gets 1 + (-60/50) = -0.2 and sits just above
                // center, while row 8 gets -3.2 and fades out completely.
                float offsetRatio = (i - currentItemIndex) + itemScrollVal;
                float absOffset = Math.abs(offsetRatio);
                float alphaMultiplier;
                // The fade is piecewise linear and meets at the joins. Distance 0 gives 0.8 (alpha
                // 204), 1 gives 0.4 (102), 2 gives 0.15 (38), and 3 or more gives 0, which skips
                // the row.
                if (absOffset <= 1f) {
                    alphaMultiplier = 0.8f - 0.4f * absOffset;
                } else if (absOffset <= 2f) {
                    alphaMultiplier = 0.4f - 0.25f * (absOffset - 1f);
                } else {
                    alphaMultiplier = 0.15f * Math.max(0f, 3f - absOffset);
                }
                int alpha = Math.round(alphaMultiplier * 255f);
                if (alpha == 0) {
                    continue;
                }
                // Rows with null or empty text are skipped without shifting the others.
                String text = getItemText(selectedIndex);
                if (text == null || text.isEmpty()) {
                    continue;
                }
                // 字号梯度：偏移 0 最大字号 / 偏移 1 中间字号 / 偏移 2 最小字号，按偏移量线性插值。
                float textSize;
                // With the 14/12/10dp sizes from initStyle, distance 0.5 gives 13dp and 1.5 gives
                // 11dp. Beyond 2 the weight is clamped to 1, so the size stays at 10dp.
                if (absOffset <= 1f) {
                    textSize = (this.middleTextSize - this.selectedTextSize) * absOffset + this.selectedTextSize;
                } else {
                    float weight = Math.min(absOffset - 1f, 1f);
                    textSize = weight * (this.textSize - this.middleTextSize) + this.middleTextSize;
                }
                paint.setTextSize(textSize);
                // 仅当前选中（absOffset < 0.5）用 medium weight 强调，其他相邻项都用 regular。
                Typeface typeface = Math.abs(offsetRatio) < 0.5f ? mediumTypeface : regularTypeface;
                paint.setTypeface(typeface);
                paint.setAlpha(alpha);
                paint.getFontMetrics(fontMetrics);
                float distance = Math.abs(offsetRatio);
                // 两段线性偏移在 distance=1 处连续衔接。
                float offset = distance <= 1f
                        ? distance * centerOffset
                        : centerOffset + (distance - 1f) * (edgeOffset - centerOffset);
                // centerOffset is half of 77dp (38.5dp) and edgeOffset is 64dp. So distance 1
                // lands 38.5dp from center, 1.5 lands 51.25dp and 2 lands 64dp. Rows with a
                // negative offsetRatio go above center and the rest go below.
                float drawCenterY = offsetRatio < 0 ? (centerY - offset) : (centerY + offset);
                // ascent is negative, so subtracting half of ascent+descent moves the baseline
                // down until the glyphs are vertically centered on drawCenterY.
                canvas.drawText(text, centerX, drawCenterY - (fontMetrics.ascent + fontMetrics.descent) / 2f, paint);
            }
        } finally {
            canvas.restoreToCount(clipSave);
        }
    }

    /**
     * Runs once per construction, because the one-argument constructor delegates to the
     * two-argument one. Field initializers have already run by then, so paint and
     * forwardingListener exist here.
     */
    public final void initStyle() {
        // 固定字号，与传入的 visibleItemCount 无关
        selectedTextSize = getResources().getDimension(R.dimen.common_14dp);
        middleTextSize = getResources().getDimension(R.dimen.common_12dp);
        textSize = getResources().getDimension(R.dimen.common_10dp);
        centerOffset = getResources().getDimension(R.dimen.common_77dp) / 2f;
        edgeOffset = getResources().getDimension(R.dimen.common_64dp);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(false);
        super.setVisibleItemCount(5);
        // 父类始终接入转发 listener，外部 listener 由它转发。
        super.setOnWheelChangedListener(forwardingListener);
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        // Re-applies five after the style call, so the row count keeps matching the fixed divisor
        // in onDraw.
        super.setVisibleItemCount(5);
    }

    @Override
    public void setOnWheelChangedListener(u0.a_2 onWheelChangedListener) {
        // Null is accepted; it only stops the outward forwarding, and scrollOffset keeps being
        // recorded.
        this.changeListener = onWheelChangedListener;
        // 始终把转发 listener 接到 super，以便记录 scrollOffset 供 onDraw 使用。
        super.setOnWheelChangedListener(forwardingListener);
    }

    public final u0.a_2 forwardingListener = new u0.a_2() {
        @Override public void a(WheelView wheelView) {
            if (changeListener != null) changeListener.a(wheelView);
        }
        @Override public void onWheelSelected(WheelView wheelView, int position) {
            if (changeListener != null) changeListener.onWheelSelected(wheelView, position);
        }
        @Override public void onWheelScrolled(WheelView wheelView, int offset) {
            // Recorded before forwarding, so the next onDraw sees the new offset even when no
            // outside listener is set.
            scrollOffset = offset;
            if (changeListener != null) changeListener.onWheelScrolled(wheelView, offset);
        }
        @Override public void d(WheelView wheelView, int position) {
            if (changeListener != null) changeListener.d(wheelView, position);
        }
    };

    @Override
    public void setVisibleItemCount(int count) {
        // Any requested count is ignored, because onDraw's layout assumes exactly five rows.
        super.setVisibleItemCount(5);
    }
}
