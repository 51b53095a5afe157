/*
 * Swaps the fragment's child area from the device-sort grid to an InspirationBottomFragment that
 * shows the fragment's themes. It also stores false under "ui_show_grid" and refreshes the toggle
 * icons. DeviceToggleListener does the reverse.
 */
package com.renvizo.preview.fragment;

import android.view.View;

import com.renvizo.preview.R;

/** The "more" panel's showcase icon shows the themes as the inspiration showcase (remembered in "ui_show_grid"). */
public final class ChuchuangToggleListener implements View.OnClickListener {
    public final ThemesMoreFragment fragment;

    public ChuchuangToggleListener(ThemesMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A tap while already in showcase mode does nothing, so the child fragment is not rebuilt.
        if (!fragment.useDeviceSort) {
            return;
        }
        fragment.useDeviceSort = false;
        fragment.sharedPrefs.putBoolean("ui_show_grid", false);
        InspirationBottomFragment inspiration = new InspirationBottomFragment();
        inspiration.isEnterSelected = true;
        inspiration.themes = fragment.themeEntities;
        // Replacing into R.id.inspLayout removes whichever child was there, whether it was tagged
        // "sort" or "insp".
        fragment.getChildFragmentManager().beginTransaction()
                .replace(R.id.inspLayout, inspiration, "insp")
                .commitAllowingStateLoss();
        fragment.updateToggleImages();
    }
}
