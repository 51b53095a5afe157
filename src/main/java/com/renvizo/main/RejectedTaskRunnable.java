/*
 * Answers a page request that could not run with a busy result, shaped by index: 0 gets the share
 * result with false, and any other index gets the error result.
 */
package com.renvizo.main;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/** An image task the page asked for could not start (page closing or busy): 0 share, 1 save. */
public final class RejectedTaskRunnable implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final CompletionHandler<JSONObject> handler;
    public final int index;

    public RejectedTaskRunnable(CompositionEyeH5WebViewActivity host, CompletionHandler<JSONObject> handler, int index) {
        this.host = host;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void run() {
        // With no handler there is nothing to answer.
        if (handler == null) {
            return;
        }
        handler.complete(index == 0
                ? CompositionEyeH5WebViewActivity.shareResult("busy", false)
                : CompositionEyeH5WebViewActivity.errorResult("busy"));
    }
}
