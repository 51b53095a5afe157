/*
 * Click handler for settings rows that open a page, chosen by index: 0 opens About and logs a
 * tracking event, and 1 opens Contact us; any other index does nothing.
 */
package com.renvizo.main;

import android.content.Intent;
import android.view.View;

import com.renvizo.common.utils.ClickUtils;

import log.Logger2;

/**
 * Settings rows that open a page, picked by index: 0 About, 1 Contact us.
 */
public final class SettingNavigationListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final int index;

    public SettingNavigationListener(SettingActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as fast clicks are ignored, so nothing opens or is tracked
        // for them.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (index == 0) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
            Logger2.trackEvent("setting_settingPage_about");
        } else if (index == 1) {
            activity.startActivity(new Intent(activity, ContactUsActivity.class));
        }
    }
}
