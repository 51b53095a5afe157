/*
 * Hands out the application context by forwarding to AppUtils.getContext, which fills it lazily.
 */
package com.renvizo.common.utils;

import android.content.Context;

/** The application context. */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    public static Context getContext() {
        return AppUtils.getContext();
    }
}
