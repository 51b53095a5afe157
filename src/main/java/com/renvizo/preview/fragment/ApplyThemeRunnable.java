package com.renvizo.preview.fragment;

import com.renvizo.preview.bean.ThemeDownloadBean;

/** Applies a downloaded theme to the host one main-loop turn later (a red-dot theme's first apply). */
public final class ApplyThemeRunnable implements Runnable {
    public final ThemesResourceFragment fragment;
    public final ThemeDownloadBean downloadBean;

    public ApplyThemeRunnable(ThemesResourceFragment fragment, ThemeDownloadBean downloadBean) {
        this.fragment = fragment;
        this.downloadBean = downloadBean;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && fragment.controller != null && downloadBean.mSwitchThemeEvent != null) {
            fragment.controller.applySelectTheme(downloadBean.mSwitchThemeEvent);
        }
    }
}
