package com.renvizo.main.aiinvite;

import com.renvizo.common.global.GraySwitch;
import com.renvizo.network.NetworkConfig;

/**
 * Where the AI invite feature lives: its API on the app server (the base-URL setting) and its page
 * under h5/ai-invite there; the feature follows the server's "ai_invite" switch (on by default).
 */
public final class AIInviteEnvironment {
    public static final String SWITCH_KEY = "ai_invite";

    private AIInviteEnvironment() {
    }

    public static String getBaseUrl() {
        return NetworkConfig.getBaseUrl();
    }

    public static String getInviteUrl() {
        return getBaseUrl() + "h5/ai-invite";
    }

    public static boolean isEnabled() {
        return GraySwitch.getBooleanSwitch(SWITCH_KEY, true);
    }

    public static boolean isEntryEnabled() {
        return isEnabled();
    }

    public static boolean isConfigured() {
        return getBaseUrl() != null;
    }

    /** Requests go out only while the feature is on and its server is known. */
    public static boolean isRequestEnabled() {
        return isEnabled() && isConfigured();
    }
}
