/*
 * Image view showing the reverse-loading drawable fitted to its bounds; it starts hidden, callers
 * show it, and detaching hides it again.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.renvizo.common.R;

/**
 * 倒放中动画View
 */
public class ReverseLoadingView extends AppCompatImageView {
    public ReverseLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setImageResource(R.drawable.common_ic_reverse_loading);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // So a reattached view stays hidden until it is shown again.
        setVisibility(GONE);
    }

}
