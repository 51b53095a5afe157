package com.renvizo.preview.dialog;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.border.FittingConfig;

import io.reactivex.functions.Consumer;
import logging.AppLogger;
import controller.PlayerController;

/**
 * Runs with the loaded fitting config; it notifies the callback first and then, if asked, pushes
 * the config to the sheet's host.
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
            // The host is read when the config arrives, not when the consumer is built, so a
            // host set or cleared in between is the one used.
            PlayerController provider = fragment.fittingController;
            if (provider != null) {
                provider.updateFitting(typeId, cfg);
            } else {
                AppLogger.logError("PhotoEditDialog", "dispatchUpdateBorder: fittingController is NULL!", null);
            }
        }
    }
}
