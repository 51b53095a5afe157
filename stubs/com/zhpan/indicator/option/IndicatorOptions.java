// Stand-in for the indicator settings of BannerViewPager (com.zhpan.indicator, not served).
package com.zhpan.indicator.option;

public class IndicatorOptions {
    public int slideMode;
    public int indicatorStyle;
    public float sliderHeight;
    public float sliderGap;
    public float normalSliderWidth;
    public float checkedSliderWidth;
    public int normalSliderColor = 0x90FFFFFF;
    public int checkedSliderColor = 0xFFFFFFFF;

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    public void setSliderGap(float sliderGap) {
        this.sliderGap = sliderGap;
    }

    public void setSliderWidth(float normalWidth, float checkedWidth) {
        this.normalSliderWidth = normalWidth;
        this.checkedSliderWidth = checkedWidth;
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalSliderColor = normalColor;
        this.checkedSliderColor = checkedColor;
    }
}
