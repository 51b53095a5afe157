package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * Logs the status of an automatic gallery copy (0 saved).
 */
public final class SaveToAlbumSuccessConsumer implements Consumer<Integer> {

    @Override
    public void accept(Integer status) {
        AppLogger.info("PreviewViewModel", "auto save to album status = " + status);
    }
}
