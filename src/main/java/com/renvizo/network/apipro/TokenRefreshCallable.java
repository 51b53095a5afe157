/*
 * Fetches a device token using the account token as Bearer authorization, unwraps the reply, and
 * turns it into an AuthToken with an absolute expiry. The token is saved, and tokenInfo records
 * the bundle it was made for together with its expiry and issue times.
 */
package com.renvizo.network.apipro;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.network.TokenRequest;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/** Gets a device-scope token for the signed-in account from /device/token and stores it. */
public final class TokenRefreshCallable implements Callable<SingleSource<ApiProPointsManager.AuthToken>> {
    private final ApiProPointsManager manager;

    public TokenRefreshCallable(ApiProPointsManager manager) {
        this.manager = manager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SingleSource<ApiProPointsManager.AuthToken> call() throws Exception {
        final TokenRequest.TokenBundle b = TokenRequest.snapshot();
        // A signed-out caller fails with 40100 before any request goes out.
        if (!b.hasAccount()) {
            return Single.error(new ApiProPointsManager.ApiProException(40100, "login required", null));
        }
        return manager.apiProService.getDeviceToken(LogUtils.buildAuthorization("Bearer", b.token))
                .flatMap(r -> (Single<ApiProPointsManager.DeviceToken>) ApiProPointsManager.extractData(manager, r))
                .map(d -> {
                    long now = System.currentTimeMillis();
                    // expiresIn is in seconds: 3600 gives now + 3,600,000 ms; a missing value
                    // gives an expiry equal to now.
                    long expiresAt = now + (d.expiresIn == null ? 0L : d.expiresIn * 1000L);
                    String scheme = d.tokenType == null || d.tokenType.isEmpty() ? "Bearer" : d.tokenType;
                    ApiProPointsManager.AuthToken token = new ApiProPointsManager.AuthToken(
                            LogUtils.buildAuthorization(scheme, d.accessToken), expiresAt);
                    manager.saveToken(token);
                    // The bundle captured before the request is stored, not a fresh snapshot, so
                    // tokenInfo names the session the token was asked for.
                    manager.tokenInfo = new ApiProPointsManager.TokenInfo(b, expiresAt, now);
                    return token;
                });
    }
}
