/*
 * Resolves the account's AI tier when subscribed by reusing the eligibility endpoint with scene
 * "tier". Both the signed-out path and an answered request record the tier through storeTier
 * before emitting it; a failed request records nothing.
 */
package com.renvizo.network.apipro;

import com.renvizo.network.TokenRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/** Reads the account's AI tier (from the eligibility reply) and caches it for {@link ApiProPointsManager#getTier()}. */
public final class TierRequestCallable implements Callable<SingleSource<ApiProContract.Tier>> {
    private final ApiProPointsManager manager;
    private final TokenRequest.TokenBundle bundle;

    public TierRequestCallable(ApiProPointsManager manager, TokenRequest.TokenBundle bundle, int unused) {
        this.manager = manager;
        this.bundle = bundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SingleSource<ApiProContract.Tier> call() throws Exception {
        TokenRequest.TokenBundle b = bundle != null ? bundle : TokenRequest.snapshot();
        // No account or a stale session yields FREE without any network call, rather than the
        // 40100 error the eligibility request gives.
        if (!b.hasAccount() || !TokenRequest.isCurrent(b)) {
            manager.storeTier(b, ApiProContract.Tier.FREE);
            return Single.just(ApiProContract.Tier.FREE);
        }
        Map<String, String> body = new HashMap<>();
        // Only the scene is sent, and of the reply only the tier is read.
        body.put("scene", "tier");
        return manager.domesticPointsService.checkAiEligibility(String.valueOf(b.generation), body)
                .flatMap(r -> (Single<ApiProContract.AiEligibility>) ApiProPointsManager.extractData(manager, r))
                .map(e -> {
                    ApiProContract.Tier tier = e.getTier();
                    manager.storeTier(b, tier);
                    return tier;
                });
    }
}
