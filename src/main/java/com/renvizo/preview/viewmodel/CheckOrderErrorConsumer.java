package com.renvizo.preview.viewmodel;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/**
 * An order poll failed on the network; it is only logged.
 */
public final class CheckOrderErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        AppLogger.error("BuyVipViewModel", "checkOrder error", throwable);
    }
}
