package com.renvizo.common.utils;

import com.renvizo.common.global.GraySwitch;

/** Whether the AI-Pro paywall is on: the server's "ai_pro" switch (GraySwitch), off when unknown. */
public final class AiProFeature {
    private AiProFeature() {
    }

    public static boolean isEnabled() {
        return GraySwitch.getBooleanSwitch("ai_pro", false);
    }
}
