package com.renvizo.paywall.mainland.dialog;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling the subscribe-import dialog's thumbnail strip follows the thumbnail at its centre; when
 * the strip comes to rest, that item is shown.
 */
public final class ThumbnailScrollListener extends RecyclerView.OnScrollListener {
    private final MainlandSubscribeImportDialog dialog;

    public ThumbnailScrollListener(MainlandSubscribeImportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        MainlandSubscribeImportDialog.updateCenterIndex(dialog, false);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        MainlandSubscribeImportDialog.updateCenterIndex(dialog, true);
        if (dialog.centerIndex != dialog.currentIndex) {
            dialog.showItem(dialog.centerIndex, true);
        }
    }
}
