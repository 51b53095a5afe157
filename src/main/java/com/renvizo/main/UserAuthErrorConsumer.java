package com.renvizo.main;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import wendu.dsbridge.CompletionHandler;

/** The token check did not reach the server: the page gets an empty object. */
public final class UserAuthErrorConsumer implements Consumer<Throwable> {
    public final CompletionHandler<JSONObject> callback;

    public UserAuthErrorConsumer(CompletionHandler<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) {
        callback.complete(new JSONObject());
    }
}
