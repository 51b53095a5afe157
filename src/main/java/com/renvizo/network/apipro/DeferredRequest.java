package com.renvizo.network.apipro;

import com.renvizo.network.TokenRequest;

import java.util.concurrent.Callable;

import io.reactivex.SingleSource;

/**
 * Builds an account-bound request when subscribed: for the given token bundle (the current one
 * when null) and with its session generation (see {@link AuthorizedRequestCallable}).
 */
public final class DeferredRequest implements Callable<SingleSource<?>> {
    private final AuthorizedRequestCallable delegate;

    public DeferredRequest(ApiProPointsManager manager, TokenRequest.TokenBundle bundle, boolean firstPage, HistoryCall call) {
        this.delegate = new AuthorizedRequestCallable(manager, bundle, true, call);
    }

    @Override
    public SingleSource<?> call() throws Exception {
        return delegate.call();
    }
}
