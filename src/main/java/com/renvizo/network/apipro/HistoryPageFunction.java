package com.renvizo.network.apipro;

import java.util.ArrayList;

import io.reactivex.functions.Function;

/** Normalises a history page: never a null item list; no next cursor means no more pages. */
public final class HistoryPageFunction implements Function<Object, ApiProContract.PointsHistory> {
    public HistoryPageFunction(ApiProPointsManager manager, int unused) {
    }

    @Override
    public ApiProContract.PointsHistory apply(Object input) {
        ApiProContract.PointsHistory page = (ApiProContract.PointsHistory) input;
        if (page.items == null) {
            page.items = new ArrayList<>();
        }
        if (page.nextCursor == null || page.nextCursor.isEmpty()) {
            page.hasMore = false;
        }
        return page;
    }
}
