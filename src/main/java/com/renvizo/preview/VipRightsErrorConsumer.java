package com.renvizo.preview;

import applog.AppLogger;

import io.reactivex.functions.Consumer;

/** The benefits config could not be loaded: the banner stays empty and the failure is logged. */
public final class VipRightsErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        AppLogger.logError("BuyVipActivity", "request vip rights config error", throwable);
    }
}
