package com.renvizo.main;

import android.view.View;
import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

/**
 * Holding the About row: the hidden laboratory row shows, as five quick taps on the title do.
 */
public final class AboutLongPressRunnable implements Runnable {
    public final SettingActivity activity;

    public AboutLongPressRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.findViewById(R.id.main_rl_laboratory).setVisibility(View.VISIBLE);
        ToastUtils.show(activity.getString(R.string.main_tips_lab_open), Toast.LENGTH_SHORT);
    }
}
