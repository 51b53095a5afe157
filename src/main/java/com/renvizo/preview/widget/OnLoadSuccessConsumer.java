package com.renvizo.preview.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * While the bound list scrolls (and the thumb is not being dragged), moves the scroll thumb to
 * the matching place and shows it; it hides again 3 s after the scrolling stops.
 */
public class OnLoadSuccessConsumer extends RecyclerView.OnScrollListener {
    public final ScrollIndicatorView view;

    public OnLoadSuccessConsumer(ScrollIndicatorView view) {
        this.view = view;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (view.dragging || !view.canShow || dy == 0) {
            return;
        }
        int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (scrollable <= 0) {
            return;
        }
        float ratio = recyclerView.computeVerticalScrollOffset() / (float) scrollable;
        float translation = ratio * ScrollIndicatorView.totalOffsetOf(view);
        view.setTranslationY(translation);
        view.lastTranslationY = translation;
        view.setVisibility(View.VISIBLE);
        if (view.autoHideEnabled) {
            view.hideHandler.removeCallbacksAndMessages(null);
            view.hideHandler.postDelayed(new AutoDismissTask(view), 3_000);
        }
    }
}
