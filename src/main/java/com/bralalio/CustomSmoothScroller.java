package com.bralalio;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.blankj.utilcode.util.Utils;

import oss.OssInitCallback;

/**
 * custom smooth scroller base class
 *
 */
public class CustomSmoothScroller extends LinearSmoothScroller {

    protected CustomSmoothScroller() {
        // The app context is passed to the LinearSmoothScroller constructor, and the speed is
        // worked out in calculateSpeedPerPixel.
        super(Utils.getApp());
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        int autoSlipMaxDuration = 108;
        // A larger screen width or a larger slipDurationFactor lowers the time per pixel. A
        // product that truncates to 0 makes the division by zero yield Infinity.
        int handSlipMaxDuration = (int) (getScreenWidth() * OssInitCallback.slipDurationFactor);
        return ((float) autoSlipMaxDuration) / handSlipMaxDuration;
    }

    private int getScreenWidth() {
        // The app's WindowManager is used, so no Context is needed; the width is the default
        // display's width in pixels.
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }
}
