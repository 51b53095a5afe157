// Stand-in for BannerViewPager's IndicatorView (com.zhpan.indicator, not served), for layouts: one
// rounded bar per page, the selected one wider and in the checked colour.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.base.IIndicator;
import com.zhpan.indicator.option.IndicatorOptions;

public class IndicatorView extends View implements IIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndicatorOptions options = new IndicatorOptions();
    private int pageSize;
    private int selected;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        options.setSliderHeight(4 * density);
        options.setSliderGap(4 * density);
        options.setSliderWidth(4 * density, 12 * density);
    }

    @Override
    public void setIndicatorOptions(IndicatorOptions options) {
        this.options = options;
        invalidate();
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        options.setSliderColor(normalColor, checkedColor);
    }

    public void setSliderWidth(float normalWidth, float checkedWidth) {
        options.setSliderWidth(normalWidth, checkedWidth);
    }

    public void setSliderHeight(float sliderHeight) {
        options.setSliderHeight(sliderHeight);
    }

    public void setSliderGap(float sliderGap) {
        options.setSliderGap(sliderGap);
    }

    public void setSlideMode(int slideMode) {
        options.setSlideMode(slideMode);
    }

    public void setIndicatorStyle(int indicatorStyle) {
        options.setIndicatorStyle(indicatorStyle);
    }

    /**
     * Ignored in this stub, so the checked bar jumps when a page is selected; the library's
     * IndicatorView moves it along with the scroll offset.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    /**
     * Slide mode and indicator style are stored but never read here, so every style is drawn as
     * rounded bars.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float x = 0;
        float h = options.sliderHeight;
        for (int i = 0; i < pageSize; i++) {
            boolean checked = i == selected;
            float w = checked ? options.checkedSliderWidth : options.normalSliderWidth;
            paint.setColor(checked ? options.checkedSliderColor : options.normalSliderColor);
            canvas.drawRoundRect(x, 0, x + w, h, h / 2, h / 2, paint);
            x += w + options.sliderGap;
        }
    }
}
