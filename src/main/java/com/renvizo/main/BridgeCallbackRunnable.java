/*
 * Runs one of three bridge calls from the composition-eye page, picked by index, and answers each
 * through host.replyWith. Index 0 reports the login state and starts login when the user is logged
 * out. Index 1 tries to open another app's post editor and reports whether it opened. Any other
 * index just answers success. A JSONException while the result is built is answered with an empty
 * JSON object, so the page's call still gets a reply.
 */
package com.renvizo.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renvizo.network.TokenRequest;
import com.sensetime.login.KLoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * Bridge calls of the composition-eye page: 0 isLoginHandle (a logged-out user is taken to
 * login), 1 openXhsPost (Xiaohongshu's post editor), 2 setBackHidden (the page draws its own back).
 */
public final class BridgeCallbackRunnable implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final CompletionHandler<JSONObject> handler;
    public final int index;

    public BridgeCallbackRunnable(CompositionEyeH5WebViewActivity host, CompletionHandler<JSONObject> handler, int index) {
        this.host = host;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            JSONObject result;
            if (index == 0) {
                // The state is read before login starts, so the page learns it as it was at call
                // time, not after the user logs in.
                boolean loggedIn = TokenRequest.isLoggedIn();
                if (!loggedIn) {
                    KLoginUtils.login(host);
                }
                result = CompositionEyeH5WebViewActivity.successResult(host, true);
                result.put("isLoggedIn", loggedIn);
            } else if (index == 1) {
                boolean opened = host.isAppInstalled("xhs");
                if (opened) {
                    try {
                        host.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("xhsdiscover://post_note?ignore_draft=true")));
                    } catch (ActivityNotFoundException e) {
                        // An app can pass the installed check yet have no activity for the link;
                        // that case is reported the same as not installed.
                        opened = false;
                    }
                }
                result = opened ? CompositionEyeH5WebViewActivity.successResult(host, true)
                        : CompositionEyeH5WebViewActivity.failResult("not_installed");
            } else {
                result = CompositionEyeH5WebViewActivity.successResult(host, true);
            }
            host.replyWith(handler, result);
        } catch (JSONException e) {
            host.replyWith(handler, new JSONObject());
        }
    }
}
