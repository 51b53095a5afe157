package com.renvizo.preview.dialog;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.border.FittingConfig;

import io.reactivex.functions.Consumer;
import logging.AppLogger;
import provider.ThemeContextProvider;

/**
 * Runs with the loaded fitting config; it notifies the callback first and then, if asked, pushes
 * the config to the theme context provider.
 */
public final class BorderApplyConsumer implements Consumer<FittingConfig> {
    public final PhotoEditDialogFragment fragment;
    public final PhotoEditDialogFragment.FittingDownloadCallback callback;
    public final boolean updateProvider;
    public final BorderEntity borderEntity;

    public BorderApplyConsumer(BorderEntity borderEntity,
                                ThemeEntity theme,
                                PhotoEditDialogFragment.FittingDownloadCallback callback,
                                PhotoEditDialogFragment fragment,
                                boolean updateProvider) {
        this.fragment = fragment;
        this.callback = callback;
        this.updateProvider = updateProvider;
        this.borderEntity = borderEntity;
    }

    @Override
    public void accept(FittingConfig cfg) throws Exception {
        if (callback != null) {
            callback.onFittingDownloaded(cfg);
        }
        if (updateProvider) {
            String typeId = borderEntity.getTypeId();
            // The provider is read when the config arrives, not when the consumer is built, so a
            // provider set or cleared in between is the one used.
            ThemeContextProvider provider = fragment.mThemeContextProvider;
            if (provider != null) {
                provider.updateBorder(typeId, cfg);
            } else {
                AppLogger.logError("PhotoEditDialog", "dispatchUpdateBorder: mThemeContextProvider is NULL!", null);
            }
        }
    }
}
