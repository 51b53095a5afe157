package com.renvizo.preview;

import android.view.View;

import com.zhpan.bannerview.BannerViewPager;

import applog.AppLogger;

/**
 * A tap on a page of the VIP benefits banner: the pages only show the benefits, so the tap is
 * only recorded.
 */
public final class BannerClickListener implements BannerViewPager.OnPageClickListener {
    @Override
    public void onPageClick(View clickedView, int position) {
        AppLogger.logInfo("BuyVipActivity", "vip rights banner click position = " + position);
    }
}
