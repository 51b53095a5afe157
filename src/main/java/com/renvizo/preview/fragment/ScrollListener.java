/*
 * Keeps the icon strip and the preview pager in step while the user scrolls the strip. A drag sets
 * touchingList and takes the current selection as the starting index; each scroll step runs the
 * debounced handleListMoved and vibrates when the centered item changes. When the strip goes idle
 * after a drag, a forced handleListMoved settles the index, the selection and pager follow it, the
 * pager is shown again, the cover is hidden 140 ms later and the strip is recentered.
 */
package com.renvizo.preview.fragment;

import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView滚动监听器
 * 处理图标列表的滚动事件，同步MediaControlFragment与预览页的位置
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final MediaControlFragment mediaFragment;

    public ScrollListener(MediaControlFragment fragment) {
        mediaFragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("onScrollStateChanged STATE_IDLE mTouchList "),
                    mediaFragment.touchingList, "MediaControlFragment", null);

            // Idle without a preceding drag, such as the end of the recentering scroll started
            // below, does nothing, so that scroll does not feed back into this handler.
            if (mediaFragment.touchingList) {
                mediaFragment.touchingList = false;
                // force bypasses the 200 ms debounce so the final position is always computed.
                MediaControlFragment.handleListMoved(mediaFragment, true);

                if (mediaFragment.currentPos < 0) {
                    mediaFragment.currentPos = 0;
                } else if (mediaFragment.mediaList != null &&
                    mediaFragment.currentPos >= mediaFragment.mediaList.size()) {
                    mediaFragment.currentPos = mediaFragment.mediaList.size() - 1;
                }

                mediaFragment.iconAdapter.selectedPosition = mediaFragment.currentPos + 4;
                mediaFragment.iconAdapter.notifyDataSetChanged();
                mediaFragment.updateShareAlpha();

                MediaPreviewFragment previewFragment = mediaFragment.getPreviewFragment();
                if (previewFragment != null) {
                    if (previewFragment.binding != null) {
                        previewFragment.binding.viewPager.setCurrentItem(mediaFragment.currentPos, false);
                    }
                    // 确保预览页面可见
                    if (previewFragment.binding != null) {
                        previewFragment.binding.viewPager.setVisibility(View.VISIBLE);
                    }
                }

                // HideCoverRunnable skips hiding if a new drag has begun within the 140 ms.
                mediaFragment.binding.rvIconList.postDelayed(new HideCoverRunnable(this), 140L);
                mediaFragment.binding.rvIconList.post(new ScrollToSelectedRunnable(this));
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            mediaFragment.touchingList = true;
            // Starts from the current selection so handleListMoved reports a change only when the
            // centered item differs from it.
            mediaFragment.currentPos = mediaFragment.iconAdapter.selectedPosition - 4;

            MediaPreviewFragment previewFragment = mediaFragment.getPreviewFragment();
            if (previewFragment != null) {
                ClipPreviewFragment clipFragment = previewFragment.findCurrentFragment();
                if (clipFragment != null) {
                    clipFragment.onMediaRefresh();
                }
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (mediaFragment.touchingList) {
            if (MediaControlFragment.handleListMoved(mediaFragment, false)) {
                recyclerView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
    }
}
