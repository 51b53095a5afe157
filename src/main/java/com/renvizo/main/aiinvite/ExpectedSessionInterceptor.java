package com.renvizo.main.aiinvite;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of the availability check: a request whose account snapshot no longer
 * matches the signed-in account and server is not sent.
 */
public final class ExpectedSessionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        AIInviteAvailability.AccountSnapshot snapshot = request.tag(AIInviteAvailability.AccountSnapshot.class);
        if (snapshot != null && !snapshot.isValid()) {
            throw new IOException("account session changed");
        }
        return chain.proceed(request);
    }
}
