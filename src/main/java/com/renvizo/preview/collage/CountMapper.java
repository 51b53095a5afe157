package com.renvizo.preview.collage;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.ai.service.AIFilterRecommendManager;

import aimodel.AutoButtonClickListener;
import io.reactivex.functions.Function;
import response.FilterRecommendCountResponse;

/**
 * Maps the server's count answer (index 2: filter recommendation) to the counts model: the answer
 * is dropped when the account session changed since the call, a failed envelope becomes a
 * FilterRecommendException, a good one is cached in the manager and returned.
 */
public final class CountMapper implements Function<HttpResponse<FilterRecommendCountResponse>, AutoButtonClickListener> {
    private final AIFilterRecommendManager manager;
    private final String sessionGeneration;
    private final int index;

    public CountMapper(AIFilterRecommendManager manager, String sessionGeneration, int index) {
        this.manager = manager;
        this.sessionGeneration = sessionGeneration;
        this.index = index;
    }

    @Override
    public AutoButtonClickListener apply(HttpResponse<FilterRecommendCountResponse> response) {
        if (!sessionGeneration.equals(TokenRequest.getSessionGeneration())) {
            throw new IllegalStateException("AI filter account session changed");
        }
        FilterRecommendCountResponse data = response == null ? null : response.getData();
        if (response == null || !response.isSuccess() || data == null) {
            throw new AIFilterRecommendManager.FilterRecommendException(
                    response == null ? -1 : response.getStatusCode(),
                    response == null ? "" : response.getStatusMessage());
        }
        AutoButtonClickListener counts = new AutoButtonClickListener(data.getTotalCount(), data.getUsedCount(), data.getRemainingCount());
        manager.recommendCache.put(counts);
        return counts;
    }
}
