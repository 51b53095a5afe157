/*
 * Holds a bridge completion handler and its result so the reply can be handed on as a Runnable; it
 * completes on whichever thread runs it.
 */
package com.renvizo.main;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/** Answers a bridge call on the main thread (0). */
public final class CompletionRunnable implements Runnable {
    public final CompletionHandler<JSONObject> handler;
    public final JSONObject result;
    public final int index;

    public CompletionRunnable(CompletionHandler<JSONObject> handler, JSONObject result, int index) {
        this.handler = handler;
        this.result = result;
        this.index = index;
    }

    @Override
    public void run() {
        handler.complete(result);
    }
}
