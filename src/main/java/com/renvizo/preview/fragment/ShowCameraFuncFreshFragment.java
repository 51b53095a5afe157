/*
 * A camera-feature guide page on BaseFreshFragment. It binds the base class's step views, marks
 * clickable spans on the second tip at ranges chosen per locale, and places the bubble pointer
 * once the tip has been laid out.
 */
package com.renvizo.preview.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;
import com.xujiaji.happybubble.BubbleLayout;

import java.util.ArrayList;
import java.util.List;

public class ShowCameraFuncFreshFragment extends BaseFreshFragment {

    @Override
    public final void initView(View view, LayoutInflater inflater) {
        nextButton = findViewById(R.id.tvSkip);
        skipView = findViewById(R.id.layoutNext);
        stepIndicator = findViewById(R.id.tvNextStep);

        TextView tvTip2 = findViewById(R.id.tvTip2);
        String tip2 = tvTip2.getText().toString();
        if (AppUtils.isChineseLocale()) {
            int length = tip2.length();
            List<SpanRange> spans = new ArrayList<>();
            // In Chinese the span covers the whole tip, from 0 to its length.
            spans.add(new SpanRange(0, length));
            applyClickableSpans(spans, tip2, tvTip2);
        } else if (AppUtils.isEnglishLocale()) {
            List<SpanRange> spans = new ArrayList<>();
            // Fixed offsets into the English tip string; a change to that text needs new ranges.
            spans.add(new SpanRange(7, 9));
            spans.add(new SpanRange(10, 14));
            spans.add(new SpanRange(15, 18));
            spans.add(new SpanRange(19, 22));
            spans.add(new SpanRange(25, 41));
            applyClickableSpans(spans, tip2, tvTip2);
        }

        BubbleLayout bubbleLayout = findViewById(R.id.bubble);
        // Width is only known after layout, and the listener removes itself on the first call so
        // the pointer is placed once.
        tvTip2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 当布局完成后移除监听器
                tvTip2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 在这里获取控件的宽度并设置气泡尖角的位置
                int width = tvTip2.getWidth();
                // Half the tip's width plus 6.4dp, e.g. a 400 px tip on a 2.5 density screen gives
                // 200 + 16 = 216.
                int lookPosition = width / 2 + DensityUtils.dpToPx(getContext(), 6.4f);
                bubbleLayout.setLookPosition(lookPosition);
                bubbleLayout.invalidate();
            }
        });
    }

    @Override
    public final int getContentView() {
        return R.layout.preview_fresh_camera_func;
    }
}
