/*
 * Adapts the manager's static envelope unwrapping into a raw RxJava Function, so it can be passed
 * where a step over API Pro envelopes is expected.
 */
package com.renvizo.network.apipro;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/** Unwraps an API Pro envelope's data ({@link ApiProPointsManager#extractData}). */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ResponseFunction implements Function {
    private final ApiProPointsManager manager;

    public ResponseFunction(ApiProPointsManager manager, int unused) {
        this.manager = manager;
    }

    @Override
    public Object apply(Object response) {
        return ApiProPointsManager.extractData(manager, (ApiProPointsManager.ApiResponse) response);
    }
}
