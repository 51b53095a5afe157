package com.renvizo.preview.utils;

import androidx.lifecycle.Observer;

/** Notes in SubscriptionDataManager that the subscription info was preloaded ("true" on the bus). */
public final class SubscriptionPreloadedObserver implements Observer<Object> {
    @Override
    public void onChanged(Object value) {
        if (Boolean.TRUE.equals(value)) {
            SubscriptionDataManager.preloaded = true;
        }
    }
}
