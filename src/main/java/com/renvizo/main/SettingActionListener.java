package com.renvizo.main;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.network.TokenRequest;

import org.greenrobot.eventbus.EventBus;

import log.Logger2;

/**
 * Actions of the settings screen, picked by index: 0 opens the app's system settings (to grant the
 * storage permission), 1 opens feedback, 2 turns auto save off (confirmed in its dialog), 3 logs
 * out (confirmed in its dialog).
 */
public final class SettingActionListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final int index;

    public SettingActionListener(SettingActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                openAppSettings(activity);
                break;
            case 1:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                ARouter.getInstance().build("/main/feedback").navigation(activity);
                Logger2.trackEvent("setting_settingPage_feedback");
                break;
            case 2:
                // Not a touch of the switch: the change listener stores the new value.
                activity.autoSaveTouched = false;
                activity.autoSaveMediaSwitch.setChecked(false);
                break;
            case 3:
                TokenRequest.logout();
                EventBus.getDefault().post("event_action_login_out");
                activity.updateLoginUI();
                Logger2.trackEvent("setting_settingPage_logout");
                break;
            default:
                break;
        }
    }

    static void openAppSettings(SettingActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
