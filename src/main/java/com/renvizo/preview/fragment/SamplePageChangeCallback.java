/*
 * Pager callback that keeps the tab row in step with the pager by selecting the tab at the pager's
 * new position.
 */
package com.renvizo.preview.fragment;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renvizo.preview.databinding.PreviewItemSampleBinding;

/** Swiping the sample card's media pages selects the matching sub filter's tab. */
public final class SamplePageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final FilterSampleFragment fragment;
    public final PreviewItemSampleBinding binding;

    public SamplePageChangeCallback(FilterSampleFragment fragment, PreviewItemSampleBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public void onPageSelected(int position) {
        // getTabAt returns null when there are fewer tabs than pages, so such pages select no tab.
        TabLayout.Tab tab = binding.filterTab.getTabAt(position);
        // Skipping an already selected tab ends the loop with the tab listener, which sets the
        // pager item whenever a tab is selected.
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }
}
