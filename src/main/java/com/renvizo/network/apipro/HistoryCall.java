/*
 * Fetches one page of points history for a given session generation, acting as the request
 * function of an account-bound call.
 */
package com.renvizo.network.apipro;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/** The points-history request for one page: the cursor is the query (blank = first page). */
public final class HistoryCall implements Function<String, SingleSource<ApiProPointsManager.ApiResponse<ApiProContract.PointsHistory>>> {
    private final ApiProPointsManager manager;
    private final String cursor;

    public HistoryCall(ApiProPointsManager manager, String cursor, int unused) {
        this.manager = manager;
        this.cursor = cursor;
    }

    @Override
    public SingleSource<ApiProPointsManager.ApiResponse<ApiProContract.PointsHistory>> apply(String sessionGeneration) {
        // A null or whitespace-only cursor is sent as null, asking for the first page; any other
        // cursor loses surrounding spaces, e.g. " abc " becomes "abc".
        String c = cursor == null || cursor.trim().isEmpty() ? null : cursor.trim();
        return manager.domesticPointsService.getPointsHistory(sessionGeneration, c);
    }
}
