package com.renvizo.preview.viewmodel;

import java.util.Map;

import com.renvizo.preview.bean.ThemeDownloadBean;

import download.DownloadCallback;

/**
 * Reports a border's download progress into the progress of the theme whose progress map holds
 * the border's key.
 */
public final class ThemeDownloadKeyCallback extends DownloadCallback {

    private final ThemesViewModel viewModel;
    private final String resKey;

    public ThemeDownloadKeyCallback(ThemesViewModel viewModel, String resKey) {
        this.viewModel = viewModel;
        this.resKey = resKey;
    }

    @Override
    public void onProgress(float progress) {
        for (Map.Entry<String, Map<String, ThemeDownloadBean>> entry : viewModel.themeBorderMap.entrySet()) {
            if (entry.getValue().containsKey(resKey)) {
                ThemesViewModel.updateDownloadProgress(viewModel, entry.getKey(), resKey, (int) (progress * 100));
            }
        }
    }
}
