// Stand-in for BannerViewPager's BaseBannerAdapter (com.zhpan.bannerview, not served), in the
// minified form the app's adapters override: a(holder, item) binds a page, b() names its layout.
package com.zhpan.bannerview;

public abstract class BaseBannerAdapter<T> {
    public abstract void a(BaseViewHolder holder, Object item);

    public abstract int b();
}
