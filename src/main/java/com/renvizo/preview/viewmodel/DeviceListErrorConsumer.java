package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * The theme list request failed: the cached themes are shown instead.
 */
public final class DeviceListErrorConsumer implements Consumer<Throwable> {

    private final ThemesViewModel viewModel;

    public DeviceListErrorConsumer(ThemesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Throwable throwable) {
        AppLogger.error("ThemesViewModel", "requestDeviceList error", throwable);
        viewModel.loadCachedThemes();
    }
}
