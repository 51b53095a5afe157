package com.renvizo.preview.dialog;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The fade at the end of the AI effect list shows only while more of the list lies to the right. */
public final class UploadResultConsumer extends RecyclerView.OnScrollListener {
    public final View gradientMask;

    public UploadResultConsumer(View gradientMask) {
        this.gradientMask = gradientMask;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (gradientMask != null) {
            gradientMask.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.GONE);
        }
    }
}
