/*
 * Hides the settings view and runs its on-hidden callback if one is set. Only then does it
 * navigate through ARouter to the "/main/Setting" route with the view's context, so the panel is
 * already gone when that page opens.
 */
package com.renvizo.preview.widget;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

/** The settings panel's "more" row: closes the panel and opens the settings page. */
public final class MoreClickListener implements View.OnClickListener {
    public final CameraSettingView settingView;

    public MoreClickListener(CameraSettingView settingView) {
        this.settingView = settingView;
    }

    @Override
    public void onClick(View v) {
        settingView.setVisibility(View.GONE);
        if (settingView.runOnHidden != null) {
            settingView.runOnHidden.run();
        }
        ARouter.getInstance().build("/main/Setting").navigation(settingView.getContext());
    }
}
