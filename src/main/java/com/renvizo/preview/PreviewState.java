package com.renvizo.preview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvizo.common.widget.CustomGuideHelper;

/** The camera screen's guide state: shows the community guide beside the album thumbnail. */
public final class PreviewState {
    /** A guide waits to be shown after the current one (the start-up queue then does not finish). */
    public static boolean hasPendingGuide;

    private final PreviewActivity activity;

    public PreviewState(PreviewActivity activity) {
        this.activity = activity;
    }

    public void showGuide(String text, @Nullable View anchor, CustomGuideHelper helper) {
        CustomGuideHelper.GuideConfig config = new CustomGuideHelper.GuideConfig();
        config.targetView = anchor != null ? anchor : activity.thumbnailFragment.getView();
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        config.customView = textView;
        helper.showGuide(config);
    }
}
