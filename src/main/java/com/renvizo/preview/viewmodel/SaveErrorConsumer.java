package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * A gallery save failed with an exception; it is only logged.
 */
public final class SaveErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        AppLogger.error("PreviewFragmentActivity", "save media error", throwable);
    }
}
