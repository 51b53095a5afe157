package com.renvizo.main;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/** The token check could not be started: the page gets an empty object. */
public final class UserAuthFailureRunnable implements Runnable {
    public final CompletionHandler<JSONObject> callback;

    public UserAuthFailureRunnable(CompletionHandler<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.complete(new JSONObject());
    }
}
