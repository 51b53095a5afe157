/*
 * Tab listener that moves the sample pager to the selected tab's index; unselect and reselect do
 * nothing.
 */
package com.renvizo.preview.fragment;

import com.google.android.material.tabs.TabLayout;
import com.renvizo.preview.databinding.PreviewItemSampleBinding;

/** A sub filter's tab on the sample card shows that filter's media page. */
public final class SampleTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final PreviewItemSampleBinding binding;

    public SampleTabSelectedListener(PreviewItemSampleBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // setCurrentItem animates by default and fires the page callback, which finds this tab
        // already selected and stops there.
        binding.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
