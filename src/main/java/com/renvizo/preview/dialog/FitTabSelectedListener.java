package com.renvizo.preview.dialog;

import com.google.android.material.tabs.TabLayout;
import com.renvizo.preview.db.entity.FitTypeEntity;

/** A tab of the photo edit sheet is selected: it becomes the current fit type and is reported. */
public final class FitTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final PhotoEditDialogFragment fragment;

    public FitTabSelectedListener(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position < 0 || position >= fragment.fitTypeTabs.size()) {
            return;
        }
        fragment.selectedTab = position;
        FitTypeEntity fitType = (FitTypeEntity) fragment.fitTypeTabs.get(position);
        fragment.currentFitType = fitType;
        PhotoEditDialogFragment.reportTabClick(fragment, position);
        fragment.updateDeletePadding();
        // Only a tab the user picked opens its panel; the sheet's own selection does not.
        if (fragment.tabClickReportable) {
            fragment.onFitTypeClick(fitType);
            if (!fragment.isKeyLocked(fitType.getKey())) {
                fragment.onFitKeySelected(fitType.getKey());
            }
        }
        if (fragment.eventListener != null) {
            fragment.eventListener.onFitTypeSelectedEvent(fitType);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
