/*
 * A guide page on BaseFreshFragment. In English it widens the bubble and moves its pointer.
 * tvTryNow dismisses the guide and ignores fast double clicks. The tip text gets clickable spans
 * at fixed character ranges for each locale.
 */
package com.renvizo.preview.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;
import com.xujiaji.happybubble.BubbleLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingFreshFragment extends BaseFreshFragment {

    @Override
    public final void initView(View view, LayoutInflater inflater) {
        if (AppUtils.isEnglishLocale()) {
            BubbleLayout bubbleLayout = findViewById(R.id.bubble);
            ViewGroup.LayoutParams layoutParams = bubbleLayout.getLayoutParams();
            // The English layout uses a 161dp-wide bubble with its pointer at 137dp.
            layoutParams.width = DensityUtils.dpToPx(getContext(), 161);
            bubbleLayout.setLookPosition(DensityUtils.dpToPx(getContext(), 137));
            bubbleLayout.invalidate();
        }
        findViewById(R.id.tvTryNow).setOnClickListener(v -> {
            if (ClickUtils.isFastDoubleClick()) {
                return;
            }
            dismissSelf();
        });
        TextView tvTip1 = findViewById(R.id.tvTip1);
        List<SpanRange> spans = new ArrayList<>();
        if (AppUtils.isChineseLocale()) {
            // These offsets index into tvTip1's text and suit only that locale's string; locales
            // other than Chinese and English get no spans.
            spans.add(new SpanRange(2, 7));
            spans.add(new SpanRange(10, 14));
            applyClickableSpans(spans, tvTip1.getText().toString(), tvTip1);
        } else if (AppUtils.isEnglishLocale()) {
            spans.add(new SpanRange(0, 9));
            spans.add(new SpanRange(11, 27));
            applyClickableSpans(spans, tvTip1.getText().toString(), tvTip1);
        }
    }

    @Override
    public final int getContentView() {
        return R.layout.preview_setting_fresh_guide;
    }

}
