package com.renvizo.network;

import android.util.Log;

import io.reactivex.functions.Consumer;

/** Error handler of a request: logs the failure; subclasses add their own handling. */
public class ErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable t) {
        Log.w("ErrorConsumer", "request failed: " + (t == null ? null : t.getMessage()), t);
    }
}
