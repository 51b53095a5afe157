/*
 * Answers two bridge queries from the composition-eye page. Index 1 reports whether the app named
 * by arg is installed. Any other index returns buildDeviceInfo's result. With arg "401", that info
 * is sent only after a userAuth request to the server succeeds; a failed response or an error
 * sends an empty JSON object.
 */
package com.renvizo.main;

import com.renvizo.network.TokenRequest;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import wendu.dsbridge.CompletionHandler;

/**
 * Bridge queries of the composition-eye page: 0 getUserInfo (scene "401": the token is checked
 * with the server first), 1 isAppInstalled.
 */
public final class BridgeQueryRunnable implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final String arg;
    public final CompletionHandler<JSONObject> handler;
    public final int index;

    public BridgeQueryRunnable(CompositionEyeH5WebViewActivity host, String arg,
                               CompletionHandler<JSONObject> handler, int index) {
        this.host = host;
        this.arg = arg;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            if (index == 1) {
                JSONObject result = CompositionEyeH5WebViewActivity.successResult(host, true);
                result.put("installed", host.isAppInstalled(arg));
                host.replyWith(handler, result);
                return;
            }
            if ("401".equals(arg)) {
                // The auth call runs on an io thread and answers on the main thread, and its
                // subscription is kept in host.disposables.
                host.disposables.add(TokenRequest.getUserApi().userAuth()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r -> host.replyWith(handler, r.isSuccess()
                                        ? CompositionEyeH5WebViewActivity.buildDeviceInfo() : new JSONObject()),
                                e -> host.replyWith(handler, new JSONObject())));
                // Returning here keeps the device info at the end from being sent before the auth
                // answer arrives.
                return;
            }
            host.replyWith(handler, CompositionEyeH5WebViewActivity.buildDeviceInfo());
        } catch (JSONException e) {
            host.replyWith(handler, new JSONObject());
        }
    }
}
