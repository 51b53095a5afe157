// Stand-in for BannerViewPager's indicator interface (com.zhpan.indicator, not served).
package com.zhpan.indicator.base;

import com.zhpan.indicator.option.IndicatorOptions;

public interface IIndicator {
    void setIndicatorOptions(IndicatorOptions options);

    void setPageSize(int pageSize);

    void onPageSelected(int position);
}
