/*
 * Wraps a request function so it runs only for a still-current session. At each subscription it
 * resolves the token bundle, checks it, and hands the session generation as a string to the
 * function; the source that function returns becomes the request.
 */
package com.renvizo.network.apipro;

import com.renvizo.network.TokenRequest;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Builds an account-bound request at subscription time: the token bundle must still be the
 * current session (else code 40100), and the request gets that session's generation.
 */
public final class AuthorizedRequestCallable implements Callable<SingleSource<?>> {
    private final ApiProPointsManager manager;
    private final TokenRequest.TokenBundle bundle;
    private final boolean requireAccount;
    /**
     * Receives the session generation as a string and must return a SingleSource, since call casts
     * its result to one.
     */
    @SuppressWarnings("rawtypes")
    private final Function request;

    public AuthorizedRequestCallable(ApiProPointsManager manager, TokenRequest.TokenBundle bundle,
            boolean requireAccount, @SuppressWarnings("rawtypes") Function request) {
        this.manager = manager;
        this.bundle = bundle;
        this.requireAccount = requireAccount;
        this.request = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SingleSource<?> call() throws Exception {
        TokenRequest.TokenBundle b = bundle != null ? bundle : TokenRequest.snapshot();
        // With requireAccount false, a signed-out bundle passes as long as it is still current;
        // with it true, both checks must hold.
        if ((requireAccount && !b.hasAccount()) || !TokenRequest.isCurrent(b)) {
            return Single.error(new ApiProPointsManager.ApiProException(40100, "account session changed", null));
        }
        return (SingleSource<?>) request.apply(String.valueOf(b.generation));
    }
}
