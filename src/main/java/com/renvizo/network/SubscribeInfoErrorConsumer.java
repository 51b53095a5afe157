package com.renvizo.network;

import android.util.Log;

import io.reactivex.functions.Consumer;

/** Error handler of the subscribe-info request: the plans stay as they were; the failure is logged. */
public final class SubscribeInfoErrorConsumer implements Consumer<Throwable> {
    private final Object owner;
    private final int source;

    public SubscribeInfoErrorConsumer(Object owner, int source) {
        this.owner = owner;
        this.source = source;
    }

    public SubscribeInfoErrorConsumer() {
        this(null, 0);
    }

    @Override
    public void accept(Throwable t) {
        Log.w("SubscribeInfo", "subscribe info request failed (" + source + ", "
                + (owner == null ? "-" : owner.getClass().getSimpleName()) + ")", t);
    }
}
