// Stand-in for BannerViewPager's BaseBannerAdapter (com.zhpan.bannerview, not served), as the app's
// adapters override it: bindData(holder, item) binds a page, getLayoutId() names its layout.
package com.zhpan.bannerview;

public abstract class BaseBannerAdapter<T> {
    public abstract void bindData(BaseViewHolder holder, Object item);

    public abstract int getLayoutId();
}
