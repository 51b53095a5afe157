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

    /** Whether the campaign config reply (HTTP CODE, BODY) says the feature is available. */
    public static boolean isConfigAvailable(int code, String body) {
        if (code != 200 || body == null || body.isEmpty()) {
            return false;
        }
        try {
            JSONObject reply = new JSONObject(body);
            JSONObject data = reply.optJSONObject("data");
            return reply.optInt("code") == 200 && data != null && data.optBoolean("active", false);
        } catch (Exception e) {
            return false;
        }
    }
}
