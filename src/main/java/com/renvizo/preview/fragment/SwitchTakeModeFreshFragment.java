/*
 * Sets up one step of a guide page built on BaseFreshFragment. It loads the tip text and, only on
 * fold or tablet screens, applies clickable spans over fixed ranges of it. It then assigns the
 * inherited navigation view fields and waits for layout to center the tip bubble's pointer.
 */
package com.renvizo.preview.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.R;
import com.xujiaji.happybubble.BubbleLayout;

import java.util.ArrayList;

public class SwitchTakeModeFreshFragment extends BaseFreshFragment {

    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        TextView tvTip = findViewById(R.id.tvTip);
        String tips = getString(R.string.preview_fresh_tips_3);
        ArrayList<SpanRange> ranges = new ArrayList<>();
        // Fold screens get two span ranges and tablets get one. On other devices
        // applyClickableSpans is not called, so the tip text stays as set by the layout.
        if (AppUtils.isFoldScreen()) {
            ranges.add(new SpanRange(2, 6));
            ranges.add(new SpanRange(9, 13));
            applyClickableSpans(ranges, tips, tvTip);
        } else if (AppUtils.isTabletScreen()) {
            ranges.add(new SpanRange(15, 28));
            applyClickableSpans(ranges, tips, tvTip);
        }

        // The inherited fields are filled from these ids exactly as written; the base class
        // decides how each is used.
        nextButton = findViewById(R.id.tvSkip);
        skipView = findViewById(R.id.layoutNext);
        stepIndicator = findViewById(R.id.tvNextStep);
        BubbleLayout bubbleLayout = findViewById(R.id.bubble);
        View tv = findViewById(R.id.tvTip);
        ViewTreeObserver observer = tv.getViewTreeObserver();
        // BubbleLayoutListener removes itself after the first layout pass, so the pointer is
        // centered once the bubble has a measured width.
        observer.addOnGlobalLayoutListener(new BubbleLayoutListener(tv, bubbleLayout));

    }

    @Override
    public int getContentView() {
        return R.layout.preview_switch_take_mode;
    }


}
