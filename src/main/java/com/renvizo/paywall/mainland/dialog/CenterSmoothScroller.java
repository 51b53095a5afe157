/*
 * Scrolls so the target view's center meets the box center; for a box from 0 to 1000 and a view
 * from 100 to 300, the result is 500 − 200 = 300 pixels.
 */
package com.renvizo.paywall.mainland.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(Context context) {
        super(context);
    }

    // Scrolls so that the target view's center lines up with the center of the box
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return boxStart + ((boxEnd - boxStart) / 2)
                - (viewStart + (viewEnd - viewStart) / 2);
    }
}
