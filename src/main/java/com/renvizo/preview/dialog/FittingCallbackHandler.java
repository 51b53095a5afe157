package com.renvizo.preview.dialog;

import android.os.Handler;
import android.os.Looper;

import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import download.DownloadCallback;

/**
 * The download of a fitting picked in the photo edit sheet: its progress shows on the item; once
 * unpacked the fitting is installed and applied as a tap on a downloaded item would; a failure
 * puts the item back to "not downloaded". Reports arrive on the download thread and are handled
 * on the main thread.
 */
public final class FittingCallbackHandler extends DownloadCallback {
    public final PhotoEditDialogFragment fragment;
    public final BorderEntity borderEntity;
    public final int position;
    public final String tagKey;
    public final FitTypeEntity fitType;
    public final ThemeEntity theme;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public FittingCallbackHandler(PhotoEditDialogFragment fragment, BorderEntity borderEntity, int position,
                                  String tagKey, FitTypeEntity fitType, ThemeEntity theme) {
        this.fragment = fragment;
        this.borderEntity = borderEntity;
        this.position = position;
        this.tagKey = tagKey;
        this.fitType = fitType;
        this.theme = theme;
    }

    @Override
    public void onProgress(float progress) {
        handler.post(() -> {
            borderEntity.mDownloadProgress = (int) (progress * 100);
            fragment.notifyItemProgress(position);
        });
    }

    @Override
    public void onCompleted3(String extractedPath) {
        handler.post(() -> {
            fragment.downloadTasks.remove(tagKey);
            borderEntity.setInstallPath(extractedPath);
            borderEntity.updateLocalMd5();
            borderEntity.setDownloadStatus(2);
            fragment.notifyItemProgress(position);
            if (fragment.isDestroyed) {
                return;
            }
            fragment.applyBorderFitting(borderEntity, theme, true, new NoopFittingListener());
            LiveDataBus.InstanceHolder.instance.getChannel("border_theme_changed").setValue(theme);
            fragment.setCurrentSelection(position);
        });
    }

    @Override
    public void onError(Exception e) {
        handler.post(() -> {
            fragment.downloadTasks.remove(tagKey);
            borderEntity.setDownloadStatus(0);
            fragment.notifyItemProgress(position);
        });
    }
}
