package com.renvizo.main.aiinvite;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Small helpers of the AI invite feature. */
public final class AIInviteUtils {
    private AIInviteUtils() {
    }

    public static Set<String> setOf(String... values) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }

    /**
     * Whether the resource-space config reply (HTTP CODE, BODY) opens the feature: its
     * "aiInvite" entry is active.
     */
    public static boolean isConfigAvailable(int code, String body) {
        if (code != 200 || body == null || body.isEmpty()) {
            return false;
        }
        try {
            JSONObject reply = new JSONObject(body);
            JSONObject data = reply.optJSONObject("data");
            JSONObject entry = data == null ? null : data.optJSONObject("aiInvite");
            return reply.optInt("code") == 200 && entry != null && entry.optBoolean("active", false);
        } catch (Exception e) {
            return false;
        }
    }
}
