package com.renvizo.main;

import android.content.Intent;
import android.view.View;

import com.renvizo.common.utils.ClickUtils;

/**
 * Settings rows, picked by index: 0 back, 1 the laboratory.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final int index;

    public SettingClickListener(SettingActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (index == 0) {
            activity.finish();
        } else if (index == 1) {
            // By name: the laboratory is a developer page outside the settings screen's own classes.
            activity.startActivity(new Intent().setClassName(activity, "com.renvizo.main.LaboratoryActivity"));
        }
    }
}
