/*
 * Error handler for requestSubscribeInfo: it only logs the failure, so the stored expiry time and
 * the bus stay unchanged.
 */
package com.sensetime.oversea.utils;

import logging.Logger;

import io.reactivex.functions.Consumer;

public final class GoogleBillingHelper$ExpireTimeErrorConsumer implements Consumer<Throwable> {
    @Override
    public final void accept(final Throwable throwable) throws Exception {
        Logger.error("GoogleBillingHelper", "updateVipExpireTime error", throwable);
    }
}
