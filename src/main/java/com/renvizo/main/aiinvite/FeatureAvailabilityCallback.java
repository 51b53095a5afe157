/*
 * Answers the page with a server-shaped envelope whose data.available is true only for AVAILABLE.
 * A DISABLED result also switches the activity to its disabled state. A CONTEXT_CHANGED result
 * only answers false and leaves the activity as it is.
 */
package com.renvizo.main.aiinvite;

import org.json.JSONObject;

import java.util.function.Consumer;

/** Answers the page's "AIInviteV1.getFeatureAvailability" with the check's outcome. */
public final class FeatureAvailabilityCallback implements Consumer<AIInviteAvailabilityCallbacks.Result> {
    public final AIInviteActivity activity;
    public final String type;
    public final JSONObject payload;
    public final ResponseCallback reply;

    public FeatureAvailabilityCallback(AIInviteActivity activity, String type, JSONObject payload, ResponseCallback reply) {
        this.activity = activity;
        this.type = type;
        this.payload = payload;
        this.reply = reply;
    }

    @Override
    public void accept(AIInviteAvailabilityCallbacks.Result result) {
        // CONTEXT_CHANGED and DISABLED both give false here.
        boolean available = result == AIInviteAvailabilityCallbacks.Result.AVAILABLE;
        reply.accept(AIInviteActivity.jsonOf(
                "success", Boolean.TRUE,
                "httpStatus", 200,
                "body", AIInviteActivity.jsonOf("success", Boolean.TRUE, "code", 200,
                        "data", AIInviteActivity.jsonOf("available", available))));
        // The reply goes out first, so the page gets its answer before the activity reacts to the
        // disabled feature.
        if (result == AIInviteAvailabilityCallbacks.Result.DISABLED) {
            activity.onFeatureDisabled();
        }
    }
}
