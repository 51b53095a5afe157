package com.renvizo.preview.dialog;

import io.reactivex.functions.Consumer;
import logging.AppLogger;

/** A failed VIP filter request leaves the subscribe dialog's banner empty; it is only logged. */
public final class VipFilterErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        AppLogger.e("SubscribeDialog", "vip filters: " + throwable, null);
    }
}
