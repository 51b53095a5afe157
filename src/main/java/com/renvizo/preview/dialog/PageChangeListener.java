package com.renvizo.preview.dialog;

import androidx.viewpager2.widget.ViewPager2;

import com.renvizo.preview.db.entity.FitTypeEntity;

/** A page of the photo edit sheet comes to the front: its tab becomes the current one. */
public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final PhotoEditDialogFragment fragment;

    public PageChangeListener(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        if (fragment.isDestroyed || position < 0 || position >= fragment.fitTypeTabs.size()) {
            return;
        }
        fragment.selectedTab = position;
        fragment.currentFitType = (FitTypeEntity) fragment.fitTypeTabs.get(position);
        fragment.updateDeletePadding();
        fragment.onPageFragmentSelected(fragment.getFragmentAt(position));
    }
}
