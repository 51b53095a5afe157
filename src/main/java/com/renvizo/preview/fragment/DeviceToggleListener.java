/*
 * Swaps the fragment's child area to the fragment from createSortFragment, tagged "sort". It sets
 * useDeviceSort, stores true under "ui_show_grid" and refreshes the toggle icons.
 * ChuchuangToggleListener does the opposite.
 */
package com.renvizo.preview.fragment;

import android.view.View;

import com.renvizo.preview.R;

/** The "more" panel's device icon shows the themes as the sortable device grid (remembered in "ui_show_grid"). */
public final class DeviceToggleListener implements View.OnClickListener {
    public final ThemesMoreFragment fragment;

    public DeviceToggleListener(ThemesMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A tap while already in device mode does nothing, so the sort fragment is not recreated.
        if (fragment.useDeviceSort) {
            return;
        }
        fragment.useDeviceSort = true;
        fragment.sharedPrefs.putBoolean("ui_show_grid", true);
        fragment.getChildFragmentManager().beginTransaction()
                .replace(R.id.inspLayout, fragment.createSortFragment(), "sort")
                .commitAllowingStateLoss();
        fragment.updateToggleImages();
    }
}
