/*
 * Hides the cover image over the preview once a strip scroll has settled, posted by ScrollListener
 * 140 ms after idle; it skips work when the fragment is detached or a new drag has begun.
 */
package com.renvizo.preview.fragment;

import android.view.View;

/**
 * 隐藏封面的Runnable
 */
public final class HideCoverRunnable implements Runnable {
    public final ScrollListener scrollListener;

    public HideCoverRunnable(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void run() {
        if (!scrollListener.mediaFragment.isAdded()) {
            return;
        }
        if (!scrollListener.mediaFragment.touchingList) {
            scrollListener.mediaFragment.binding.ivCover.setVisibility(View.GONE);
        }
    }
}
