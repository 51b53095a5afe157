package com.renvizo.preview;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.preview.utils.SubscriptionDataManager;

import java.util.concurrent.TimeoutException;

/**
 * Posted when a price request of SubscriptionDataManager starts: if that
 * request is still the current one for its key when the time is up, its waiters get a timeout
 * error; a request that already answered has taken its task back off the handler.
 */
public final class PriceTimeoutTask implements Runnable {
    public final String cacheKey;
    public final long requestToken;
    public final int kind;

    public PriceTimeoutTask(String cacheKey, long requestToken, int kind) {
        this.cacheKey = cacheKey;
        this.requestToken = requestToken;
        this.kind = kind;
    }

    @Override
    public void run() {
        LogUtils.warn("SubscriptionDataManager", "price info request timed out, cacheKey = " + cacheKey, null);
        SubscriptionDataManager.notifyErrors(new TimeoutException("price info request timed out"),
                SubscriptionDataManager.takeCallbacksIfCurrent(requestToken, cacheKey));
    }
}
