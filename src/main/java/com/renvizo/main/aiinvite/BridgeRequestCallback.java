/*
 * Each branch ends in exactly one reply to the page. The session id and reset count are captured
 * when the message arrives and compared in isStale twice: once before acting, and again on the
 * main thread after the network answer, because either can move on while the call is in flight.
 */
package com.renvizo.main.aiinvite;

import com.renvizo.network.TokenRequest;
import com.sensetime.login.KLoginUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one of the page's other bridge messages once the feature is known to be open:
 * "AIInviteV1.request" sends {method, path, params} through AIInviteClient (only its allow-listed
 * requests leave) and answers {success, httpStatus, body}; "AIInviteV1.login" opens login. A
 * message whose page session or reset generation has moved on is answered CONTEXT_CHANGED. A code
 * bound by the page confirms the clipboard ticket that carried it.
 */
public final class BridgeRequestCallback implements Consumer<AIInviteAvailabilityCallbacks.Result> {
    public final AIInviteActivity activity;
    /**
     * The activity's sessionId when the message arrived.
     */
    public final long requestSession;
    public final ResponseCallback reply;
    /**
     * The activity's resetCount when the message arrived.
     */
    public final long requestGeneration;
    public final String type;
    public final JSONObject payload;

    public BridgeRequestCallback(AIInviteActivity activity, long requestSession, ResponseCallback reply,
                                 long requestGeneration, String type, JSONObject payload) {
        this.activity = activity;
        this.requestSession = requestSession;
        this.reply = reply;
        this.requestGeneration = requestGeneration;
        this.type = type;
        this.payload = payload;
    }

    /**
     * True once the activity is destroyed or stopped, or once its sessionId or resetCount no
     * longer matches the captured one. For example, a message captured at session 3 is stale once
     * the activity is at session 4.
     */
    private boolean isStale() {
        return activity.isDestroyed() || activity.stopped
                || activity.sessionId != requestSession || activity.resetCount != requestGeneration;
    }

    @Override
    public void accept(AIInviteAvailabilityCallbacks.Result result) {
        // Any result other than AVAILABLE is answered FEATURE_DISABLED here, CONTEXT_CHANGED
        // included.
        if (result != AIInviteAvailabilityCallbacks.Result.AVAILABLE) {
            reply.accept(AIInviteActivity.buildFailure("FEATURE_DISABLED"));
            return;
        }
        if (isStale()) {
            reply.accept(AIInviteActivity.buildFailure("CONTEXT_CHANGED"));
            return;
        }
        // The login answer is wrapped in the same {success, httpStatus, body:{success, code,
        // data}} shape as a server reply, so the page reads both the same way. loggedIn is the
        // boolean the login call returned.
        if ("AIInviteV1.login".equals(type)) {
            boolean loggedIn = KLoginUtils.INSTANCE.login(activity);
            reply.accept(AIInviteActivity.jsonOf("success", Boolean.TRUE, "httpStatus", 200,
                    "body", AIInviteActivity.jsonOf("success", Boolean.TRUE, "code", 200, "data",
                            AIInviteActivity.jsonOf("loggedIn", loggedIn))));
            return;
        }
        if (!"AIInviteV1.request".equals(type)) {
            reply.accept(AIInviteActivity.buildFailure("UNSUPPORTED_TYPE"));
            return;
        }
        // Each param value is turned into a string with optString, so a nested object or array is
        // passed on as its JSON text.
        final Map<String, String> params = new HashMap<>();
        JSONObject given = payload.optJSONObject("params");
        if (given != null) {
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, given.optString(key));
            }
        }
        // Kept final so the response callback can compare it against "/referral/bind".
        final String path = payload.optString("path");
        Call<ResponseBody> call;
        try {
            // The method defaults to GET when the payload gives none, and the token snapshot is
            // taken now. A request the client refuses, whether by IOException or RuntimeException,
            // is answered REQUEST_REJECTED and never enqueued.
            call = activity.client.request(payload.optString("method", "GET"), path, params, TokenRequest.snapshot());
        } catch (IOException | RuntimeException e) {
            reply.accept(AIInviteActivity.buildFailure("REQUEST_REJECTED"));
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                JSONObject body;
                // Try-with-resources closes the body. A non-2xx reply uses the error body so the
                // page still sees the server's JSON, and an empty or non-JSON body falls back to
                // {}.
                try (ResponseBody raw = response.isSuccessful() ? response.body() : response.errorBody()) {
                    body = new JSONObject(raw == null ? "{}" : raw.string());
                } catch (Exception e) {
                    body = new JSONObject();
                }
                final JSONObject answer = AIInviteActivity.jsonOf(
                        "success", response.isSuccessful(), "httpStatus", response.code(), "body", body);
                // Computed on the callback thread. A bind counts only for a 2xx reply to the bind
                // path whose JSON has success true.
                final boolean bound = "/referral/bind".equals(path) && response.isSuccessful() && body.optBoolean("success");
                // The stale check and the ticket confirmation run on the main thread, after the
                // network answer.
                activity.mainHandler.post(() -> {
                    if (isStale()) {
                        reply.accept(AIInviteActivity.buildFailure("CONTEXT_CHANGED"));
                        return;
                    }
                    if (bound) {
                        // The pending and the claimed ticket are each confirmed only if their link
                        // code equals the inviteCode that was sent. A bind of a different code, or
                        // a missing inviteCode, leaves them unconfirmed.
                        confirmTicket(activity.pendingTicket, params.get("inviteCode"));
                        confirmTicket(activity.claimedTicket, params.get("inviteCode"));
                    }
                    reply.accept(answer);
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable error) {
                // A stale context is reported ahead of the network error.
                activity.mainHandler.post(() -> reply.accept(AIInviteActivity.buildFailure(
                        isStale() ? "CONTEXT_CHANGED" : "NETWORK_ERROR")));
            }
        });
    }

    /**
     * A null ticket is skipped, and a null code never equals the link code.
     */
    private static void confirmTicket(InviteClipboardManager.ClipboardTicket ticket, String code) {
        if (ticket != null && ticket.link.code.equals(code)) {
            ticket.confirm();
        }
    }
}
