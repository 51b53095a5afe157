/*
 * Insets and bridge messages both pass straight through to the activity, which keeps the safe-area
 * values, pushes them to the page and routes each message by its type.
 */
package com.renvizo.main.aiinvite;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import org.json.JSONObject;

/**
 * The invite page's two listeners: window insets (kept as the safe area the page pads by) and the
 * "AIInviteAndroid" message bridge. A message is {"id", "type", "payload"}; its answer goes back
 * as {"id", "response"} through the same reply proxy.
 */
public final class InviteWebListener implements OnApplyWindowInsetsListener, WebViewCompat.WebMessageListener {
    public final AIInviteActivity activity;

    public InviteWebListener(AIInviteActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // Asking for system bars and the display cutout together gives, on each side, the larger
        // of the two. For example, a 24px status bar under a 32px cutout gives top 32.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        activity.safeTopPx = bars.top;
        activity.safeBottomPx = bars.bottom;
        activity.pushSafeArea();
        // The insets are returned unconsumed, so other listeners and child views still receive
        // them.
        return insets;
    }

    @Override
    public void onPostMessage(@NonNull WebView view, @NonNull WebMessageCompat message, @NonNull Uri sourceOrigin,
                              boolean isMainFrame, @NonNull JavaScriptReplyProxy replyProxy) {
        // Messages from subframes, and messages without string data, are dropped unanswered.
        if (!isMainFrame || message.getData() == null) {
            return;
        }
        final JSONObject request;
        try {
            // Malformed JSON is also dropped without a reply, since there is no id to answer to.
            request = new JSONObject(message.getData());
        } catch (Exception e) {
            return;
        }
        // The id is kept as its raw JSON value, number or string, and echoed back unchanged so the
        // page can match the answer to its request.
        final Object id = request.opt("id");
        JSONObject payload = request.optJSONObject("payload");
        // A missing payload becomes an empty object, so the handlers never see null.
        activity.handleBridgeMessage(request.optString("type"), payload == null ? new JSONObject() : payload,
                response -> activity.runOnUiThread(() -> {
                    // An answer that arrives after the activity is destroyed is dropped.
                    if (!activity.isDestroyed()) {
                        replyProxy.postMessage(AIInviteActivity.jsonOf("id", id, "response", response).toString());
                    }
                }));
    }
}
