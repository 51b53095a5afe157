package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * Loading the plans failed; it is only logged.
 */
public final class SubscribeInfoErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        AppLogger.error("BuyVipViewModel", "requestSubscribeInfo error", throwable);
    }
}
