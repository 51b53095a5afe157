package com.renvizo.main.provider;

import applogger.AppLogger;
import io.reactivex.functions.Consumer;

/** Logs a failed background step (case 2: the non-member preview's album save). */
public final class FetchErrorConsumer implements Consumer<Throwable> {
    private final int kind;

    public FetchErrorConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable throwable) {
        AppLogger.warn("FetchErrorConsumer", "case " + kind + " failed: " + throwable, null);
    }
}
