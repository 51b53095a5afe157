/*
 * Final step of requestSubscribeInfo. It logs the server's expiry time, posts it on the
 * vip_time_update bus channel and saves it under key_expire_time; 0 means the server returned no
 * record.
 */
package com.sensetime.oversea.utils;

import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.network.TokenRequest;

import logging.Logger;

import io.reactivex.functions.Consumer;

public final class GoogleBillingHelper$ExpireTimeConsumer implements Consumer<Long> {
    @Override
    public final void accept(final Long expireTime) throws Exception {
        Logger.debug("GoogleBillingHelper",
                "updateVipExpireTime expireTime = " + expireTime, null);
        LiveDataBus.Holder.INSTANCE.with("vip_time_update").postValue(expireTime);
        TokenRequest.prefs.putLong("key_expire_time",
                expireTime);
    }
}
