package com.renvizo.preview.viewmodel;

import com.sensetime.community.utils.NetworkChecker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fetching the operation settings failed: the network error is shown the usual way.
 */
public final class PreviewFetchErrorCallback implements Function1<Throwable, Unit> {

    private final String requestId;
    private final int index;

    public PreviewFetchErrorCallback(String requestId, int index) {
        this.requestId = requestId;
        this.index = index;
    }

    @Override
    public Unit invoke(Throwable throwable) {
        NetworkChecker.INSTANCE.checkNetError(throwable, requestId);
        return Unit.INSTANCE;
    }
}
