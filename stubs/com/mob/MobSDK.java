// Stand-in for MobSDK (com.mob, ShareSDK's base; not served here): the application context and
// the user's privacy-policy answer.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile Boolean policyGranted;

    /** The application context, as the real SDK captures it at process start. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Records whether the user granted the privacy policy; the SDK works only after a grant. */
    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return Boolean.TRUE.equals(policyGranted);
    }
}
