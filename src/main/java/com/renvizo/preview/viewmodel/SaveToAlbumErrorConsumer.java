package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * An automatic gallery copy failed; it is only logged.
 */
public final class SaveToAlbumErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        AppLogger.error("PreviewViewModel", "auto save to album error", throwable);
    }
}
