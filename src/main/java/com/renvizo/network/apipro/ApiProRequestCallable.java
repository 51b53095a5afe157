/*
 * Builds the eligibility check for one AI task when a subscriber arrives. It takes the given token
 * bundle, or the current one, and refuses with code 40100 when there is no account or the session
 * is no longer current. It then posts key, language and scene with the session generation, unwraps
 * the envelope, records the reported tier and only then judges eligibility.
 */
package com.renvizo.network.apipro;

import com.renvizo.network.TokenRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Asks whether the account may run one AI task (key, language, scene). A reply that is not
 * eligible because of the balance fails with {@link ApiProContract#CODE_INSUFFICIENT_POINTS}.
 */
public final class ApiProRequestCallable implements Callable<SingleSource<ApiProContract.AiEligibility>> {
    private final ApiProPointsManager manager;
    private final String key;
    private final String language;
    private final String scene;
    private final TokenRequest.TokenBundle bundle;

    public ApiProRequestCallable(ApiProPointsManager manager, String key, String language, String scene,
            TokenRequest.TokenBundle bundle, int unused) {
        this.manager = manager;
        this.key = key;
        this.language = language;
        this.scene = scene;
        this.bundle = bundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SingleSource<ApiProContract.AiEligibility> call() throws Exception {
        // A null bundle falls back to a snapshot taken now, so the session is read when the
        // request is subscribed, not when this object is built.
        TokenRequest.TokenBundle b = bundle != null ? bundle : TokenRequest.snapshot();
        if (!b.hasAccount() || !TokenRequest.isCurrent(b)) {
            return Single.error(new ApiProPointsManager.ApiProException(40100, "account session changed", null));
        }
        Map<String, String> body = new HashMap<>();
        body.put("key", key);
        body.put("language", language);
        body.put("scene", scene);
        return manager.domesticPointsService.checkAiEligibility(String.valueOf(b.generation), body)
                .flatMap(r -> (Single<ApiProContract.AiEligibility>) ApiProPointsManager.extractData(manager, r))
                .flatMap(e -> {
                    // The tier is stored before eligibility is judged, so a refused reply still
                    // updates the cached tier.
                    manager.storeTier(b, e.getTier());
                    // Only a balance shortfall becomes an error; an ineligible reply with any
                    // other reason code is emitted as a value for the caller to inspect.
                    if (!e.eligible && e.reasonCode == ApiProContract.CODE_INSUFFICIENT_POINTS) {
                        return Single.error(new ApiProPointsManager.ApiProException(
                                ApiProContract.CODE_INSUFFICIENT_POINTS, "积分不足", null));
                    }
                    return Single.just(e);
                });
    }
}
