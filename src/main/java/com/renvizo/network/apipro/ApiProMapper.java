package com.renvizo.network.apipro;

import io.reactivex.functions.Function;

/** Maps a points balance to its available points (0 when the server left it out). */
public final class ApiProMapper implements Function<Object, Long> {
    private final ApiProPointsManager manager;
    private final int step;

    public ApiProMapper(ApiProPointsManager manager, int step) {
        this.manager = manager;
        this.step = step;
    }

    @Override
    public Long apply(Object input) {
        ApiProPointsManager.PointsBalance balance = (ApiProPointsManager.PointsBalance) input;
        return balance.availablePoints == null ? 0L : balance.availablePoints;
    }
}
